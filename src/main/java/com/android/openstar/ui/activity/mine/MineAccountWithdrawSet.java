/*
 * Lets the user view and change the Alipay name and account used for withdrawals. Once the views
 * are set up, the screen loads the saved values from the server into the two fields. The confirm
 * button checks both fields locally and then submits them. On success it returns RESULT_OK to the
 * caller and closes. Both requests run on an IO thread, deliver on the main thread, and sit
 * between showProgress and hideProgress. Each field shows its cursor only while it has focus.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.MemberAccountInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MineAccountWithdrawSet extends BaseActivity {

    private EditText etName;
    private EditText etAccount;
    private TextView tvConfirm;

    /**
     * Starts the screen for a result. The caller gets RESULT_OK with this requestCode only after a
     * successful save.
     */
    public static void show(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MineAccountWithdrawSet.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_withdraw_account;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        etName = (EditText) findViewById(R.id.et_account_name);
        etAccount = (EditText) findViewById(R.id.et_account);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        etName.setOnFocusChangeListener(mFocusChange);
        etAccount.setOnFocusChangeListener(mFocusChange);
        tvConfirm.setOnClickListener(mClick);

        // Asks for focus on the confirm button so that neither text field has to start out
        // focused.
        tvConfirm.requestFocus();

        // Runs only after both fields are found and the listeners are attached, because onSuccess
        // writes straight into etName and etAccount.
        getAlipayInfo();
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("提现");
    }

    /**
     * One listener serves both the toolbar back icon and the confirm button, and chooses the
     * action by view id.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_confirm:
                    doSaveAccountInfo();
                    break;
            }
        }
    };

    /**
     * Shared by both fields; the view id picks which field's cursor follows the focus state.
     */
    private View.OnFocusChangeListener mFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.et_account_name:
                    etName.setCursorVisible(hasFocus);
                    break;
                case R.id.et_account:
                    etAccount.setCursorVisible(hasFocus);
                    break;
            }
        }
    };

    /**
     * Fetches the saved account using the stored access token. If the response has no data, the
     * fields are left unchanged and only the progress is closed. On error the message is toasted.
     * Both paths call hideProgress, so the dialog never stays open after a reply.
     */
    private void getAlipayInfo() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .getAccountInfo(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MemberAccountInfo.DataBean>>() {
                    @Override
                    public void onSuccess(ServiceResult<MemberAccountInfo.DataBean> memberAccountInfoServiceResult) {
                        MemberAccountInfo.DataBean data = memberAccountInfoServiceResult.getData();
                        if (data != null) {
                            String name = data.getAlipay_name();
                            String account = data.getAlipay_account();
                            etName.setText(name);
                            etAccount.setText(account);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Checks run in this order: name empty, name with a space, account empty, account with a
     * space. The first failure toasts and returns without sending anything. Input is not trimmed,
     * so a name of " " passes the empty check but fails the space check. Only the space character
     * is tested, so a tab would pass.
     */
    private void doSaveAccountInfo() {
        String name = etName.getText().toString();
        String account = etAccount.getText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastMaster.toast("支付宝姓名不能为空");
            return;
        }

        if (name.contains(" ")) {
            ToastMaster.toast("支付宝姓名不能存在空格");
            return;
        }

        if (TextUtils.isEmpty(account)) {
            ToastMaster.toast("支付宝账号不能为空");
            return;
        }

        if (account.contains(" ")) {
            ToastMaster.toast("支付宝账号不能存在空格");
            return;
        }

        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .doSaveAccountInfo(accessToken, name, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // The result is set before finish so that the caller receives RESULT_OK in
                        // onActivityResult.
                        setResult(RESULT_OK);
                        ToastMaster.toast("保存成功");
                        hideProgress();
                        MineAccountWithdrawSet.this.finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure the screen stays open with the input kept, so the user can
                        // retry. No result is set, so the caller sees RESULT_CANCELED if the user
                        // then leaves.
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }
}
