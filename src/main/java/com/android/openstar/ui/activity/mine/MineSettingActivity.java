/*
 * Settings screen that routes taps on its rows to sub-screens, web pages, confirmation dialogs and
 * two network calls. initView wires the toolbar and binds each clickable row to the shared
 * listener mClick, which picks an action by the tapped view's id. The update check and the account
 * deletion both show a progress indicator, send the stored access token through ServiceClient on
 * an io thread and handle the reply on the main thread, hiding the indicator on every outcome.
 * Logging out, either straight after its confirmation or after a successful deletion request, ends
 * in doLogout.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.VersionInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.login.WebPageActivity;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.ui.dialog.DownloadDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.utils.VersionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MineSettingActivity extends BaseActivity {

        /**
         * Row containers found in initToolbar; they are kept as fields but only used there to
         * attach mClick, and llDeletaAccount is the row that starts account deletion.
         */
        private LinearLayout llDeletaAccount, llAboutOpenStar, llCheckUpdate, llLoginOut, llFunction;
        private LinearLayout llFontSize, ll_private_resource;

        /**
         * Launches this screen with an explicit intent; startActivity is called on the given
         * activity, so it must be a live Activity.
         */
        public static void show(Activity activity) {
                Intent intent = new Intent();
                intent.setClass(activity, MineSettingActivity.class);
                activity.startActivity(intent);
        }

        @Override
        protected int getContentView() {
                return R.layout.activity_mine_setting;
        }

        /**
         * Nothing is loaded up front; every request on this screen starts only when its row is
         * tapped.
         */
        @Override
        protected void initData() {
                super.initData();
        }

        @Override
        protected void initView(Bundle saveInstanceState) {
                super.initView(saveInstanceState);
                initToolbar();
        }

        /**
         * Looks up the toolbar views and every settings row and attaches mClick to each. Each id
         * must exist in activity_mine_setting: findViewById returns null for a missing id, and the
         * setOnClickListener call on that null would throw. The second policy row is bound without
         * being kept in a field.
         */
        private void initToolbar() {
                ImageView ivBack = findViewById(R.id.iv_toolbar_back);
                TextView tvTitle = findViewById(R.id.tv_toolbar_title);
                llDeletaAccount = findViewById(R.id.ll_delete_account);
                llAboutOpenStar = findViewById(R.id.ll_about_openstar);
                llCheckUpdate = findViewById(R.id.ll_check_update);
                llLoginOut = findViewById(R.id.ll_login_out);
                llFunction = findViewById(R.id.ll_function);
                llFontSize = findViewById(R.id.ll_font_size);
                ll_private_resource = findViewById(R.id.ll_private_resource);
                tvTitle.setText("设置");
                tvTitle.setVisibility(View.VISIBLE);
                ivBack.setOnClickListener(mClick);
                llAboutOpenStar.setOnClickListener(mClick);
                llCheckUpdate.setOnClickListener(mClick);
                llLoginOut.setOnClickListener(mClick);
                llFunction.setOnClickListener(mClick);
                llFontSize.setOnClickListener(mClick);
                ll_private_resource.setOnClickListener(mClick);
                llDeletaAccount.setOnClickListener(mClick);
                findViewById(R.id.ll_private_resource2).setOnClickListener(mClick);
        }

        /**
         * Single listener for all clickable views; the switch on v.getId() chooses the action, and
         * an id with no case does nothing.
         */
        public View.OnClickListener mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        switch (v.getId()) {
                                case R.id.iv_toolbar_back:
                                        onBackPressed();
                                        break;
                                case R.id.ll_check_update:
                                        getVersionInfo();
                                        break;
                                case R.id.ll_font_size:
                                        MineFontSizeActivity.show(MineSettingActivity.this);
                                        break;
                                case R.id.ll_delete_account:
                                        // Deletion takes two steps: the dialog callback runs
                                        // logoff only when the tapped view is tv_confirm, and any
                                        // tapped view dismisses the dialog.
                                        CustomizeTipsAlertDialog customizeTipsAlertDialog = new CustomizeTipsAlertDialog(MineSettingActivity.this);
                                        customizeTipsAlertDialog.setTitle("提示");
                                        customizeTipsAlertDialog.setContent("是否注销账号，注销后该账号的信息将彻底删除？");
                                        customizeTipsAlertDialog.setConfirmText("确定");
                                        customizeTipsAlertDialog.setCancelText("取消");
                                        customizeTipsAlertDialog.setClick(view -> {
                                                if (view.getId() == R.id.tv_confirm) {
                                                        logoff();
                                                }
                                                customizeTipsAlertDialog.dismiss();
                                        });
                                        customizeTipsAlertDialog.show();
                                        break;
                                case R.id.ll_about_openstar:
                                        Intent intent = new Intent(MineSettingActivity.this, MineSettingAboutActivity.class);
                                        startActivity(intent);
                                        break;
                                case R.id.ll_private_resource:
                                        // Both agreement rows open the same in-app web page
                                        // activity, each with its own title and page address.
                                        WebPageActivity.show(MineSettingActivity.this, "隐私政策", "http://app.example/index.php/api/user_agreement/getPolicy");
                                        break;
                                case R.id.ll_private_resource2:
                                        WebPageActivity.show(MineSettingActivity.this, "用户协议", "http://app.example/index.php/api/User_Agreement/index");
                                        break;
                                case R.id.ll_function:
                                        Intent functionintent = new Intent(MineSettingActivity.this, MineBackFunctionActivity.class);
                                        startActivity(functionintent);
                                        break;
                                case R.id.ll_login_out:
                                        // Same confirmation pattern as deletion, but confirming
                                        // calls doLogout directly with no network request.
                                        CustomizeTipsAlertDialog tipsAlertDialog = new CustomizeTipsAlertDialog(MineSettingActivity.this);
                                        tipsAlertDialog.setTitle("提示");
                                        tipsAlertDialog.setContent("是否退出登录");
                                        tipsAlertDialog.setConfirmText("确定");
                                        tipsAlertDialog.setCancelText("取消");
                                        tipsAlertDialog.setClick(view -> {
                                                if (view.getId() == R.id.tv_confirm) {
                                                        doLogout();
                                                }
                                                tipsAlertDialog.dismiss();
                                        });
                                        tipsAlertDialog.show();
                                        break;
                        }
                }
        };

        /**
         * Asks the server for the latest Android version. A newer version opens DownloadDialog
         * with the returned VersionInfo; otherwise a toast says the app is current. An error shows
         * its message in a toast. The progress indicator shown here is hidden on each of these
         * three paths.
         */
        private void getVersionInfo() {
                showProgress("请求中...");
                String accessToken = PrefUtils.getAccessToken();
                ServiceClient.getService().getVersionInfo(accessToken, "android")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult<VersionInfo>>() {
                                @Override
                                public void onSuccess(ServiceResult<VersionInfo> versionInfoServiceResult) {
                                        VersionInfo data = versionInfoServiceResult.getData();
                                        if (data != null) {
                                                String version = data.getVersion();
                                                // Passes the installed version name and the server's
                                                // version string to VersionUtils.isNewVersionName;
                                                // only a true result leads to the download dialog.
                                                boolean isNew = VersionUtils.isNewVersionName(VersionUtils.getVersionName(MineSettingActivity.this), version);
                                                if (isNew) {
                                                        DownloadDialog downloadDialog = new DownloadDialog(MineSettingActivity.this, data);
                                                        downloadDialog.show();
                                                        // Returns early so the already-latest toast below is
                                                        // skipped; hideProgress is therefore also called on
                                                        // this branch.
                                                        hideProgress();
                                                        return;
                                                }
                                        }
                                        // Reached in two cases: the reply carried no data, or the
                                        // comparison returned false. For example, a reply whose
                                        // data is null skips the whole block and lands here.
                                        ToastMaster.toast("已是最新版本");
                                        hideProgress();
                                }

                                @Override
                                public void onError(String s) {
                                        // Lets MyObserver's own error handling run first, then
                                        // shows the message string it passed in and hides the
                                        // indicator so the screen is not left blocked.
                                        super.onError(s);
                                        ToastMaster.toast(s);
                                        hideProgress();
                                }
                        });
        }

        /**
         * Sends the account deletion request with the stored token. The local logout runs only in
         * onSuccess, so when the request fails the user stays logged in and sees the error message
         * instead.
         */
        protected void logoff() {
                showProgress("请求中...");
                String accessToken = PrefUtils.getAccessToken();
                ServiceClient.getService().logoff(accessToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                                @Override
                                public void onSuccess(ServiceResult result) {
                                        // The indicator is hidden before doLogout so it is not
                                        // left showing while the logout runs.
                                        hideProgress();
                                        doLogout();
                                }

                                @Override
                                public void onError(String s) {
                                        // Same error handling as the update check: the base
                                        // observer runs, then a toast with the message, then the
                                        // indicator is hidden.
                                        super.onError(s);
                                        ToastMaster.toast(s);
                                        hideProgress();
                                }
                        });
        }
}
