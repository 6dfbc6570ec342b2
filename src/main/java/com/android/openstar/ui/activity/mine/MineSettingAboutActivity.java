/*
 * Shows the installed app version and an update log fetched from the server. initView sets up the
 * toolbar, finds the views and requests version info for the "android" platform with the stored
 * access token, handling the reply on the main thread. Only a reply with code 1 creates the log
 * adapter and fills the version label. Any other code toasts the server message, and a request
 * failure toasts a generic network error.
 */
package com.android.openstar.ui.activity.mine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.SearchVersionBean;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.AboutUpdateLogAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置 关于开星
 */

public class MineSettingAboutActivity extends BaseActivity {

    /**
     * Only the back button has a case; any other view id does nothing.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
            }

        }
    };
    private TextView tvAboutVersion;
    private RecyclerView mRcVersionUpdate;

    private AboutUpdateLogAdapter aboutUpdateLogAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_setting_about;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolBar();
        tvAboutVersion = findViewById(R.id.tv_about_version);
        mRcVersionUpdate = findViewById(R.id.rc_version_update);

        initVersion();
    }

    private void initVersion() {
        final String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .searchVersion(
                        accessToken,
                        "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchVersionBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SearchVersionBean bean) {
                        if (bean.getCode() == 1) {
                            //1表示成功
                            aboutUpdateLogAdapter = new AboutUpdateLogAdapter(MineSettingAboutActivity.this, bean);
                            mRcVersionUpdate.setLayoutManager(new LinearLayoutManager(MineSettingAboutActivity.this));
                            mRcVersionUpdate.setAdapter(aboutUpdateLogAdapter);


                            // The version label is filled only on the success path; on a failed
                            // reply it keeps its layout text.
                            try {
                                Context mContext = getApplicationContext();
                                PackageManager pm = mContext.getPackageManager();
                                // Reads the version name of this installed package; a lookup
                                // failure is logged and the label is left unchanged.
                                PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
                                tvAboutVersion.setText("版本： " + packageInfo.versionName);
                            } catch (Exception e) {
                                Log.d("VersionInfo", "Exception", e);
                            }
                        } else {
                            ToastMaster.toast(bean.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers transport and parse failures, which never reach the code check in
                        // onNext.
                        ToastMaster.toast("网络请求失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initToolBar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText("关于开星");
        title.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(mClick);
    }

}
