/*
 * Lets the user reset a numeric password with a verification code sent to the mobile number in the
 * locally stored user info. A single text watcher on the code, new-password and confirm fields
 * keeps the submit button enabled only while all three and the stored mobile are non-empty.
 * Requesting a code calls getCertifiedCode and, only on success, starts a 60-second countdown on
 * the code button. Submitting checks the input in a fixed order and then calls setPaymentPassword
 * with the stored access token. The screen closes only after that call succeeds.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringCheck;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ResetBeanPasswordActivity extends BaseActivity {

    private EditText etForgetCertifiedCode;
    private EditText etForgetNewPassword;
    private EditText etForgetConfirmNewPassword;
    private Button btGetForgetCertifiedCode;
    private TextView btForgetPassword;

    /**
     * Starts the screen with a plain intent and no extras, so everything it sends comes from the
     * stored user info, the access token and what the user types.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ResetBeanPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bean_password_reset;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The toolbar back arrow is wired to the same mClick listener as the two buttons, so all
        // three clicks go through one id switch.
        initToolbar();

        etForgetCertifiedCode = (EditText) findViewById(R.id.et_forget_certified_code);
        btGetForgetCertifiedCode = (Button) findViewById(R.id.bt_forget_get_certified_code);

        etForgetNewPassword = (EditText) findViewById(R.id.et_forget_new_password);
        etForgetConfirmNewPassword = (EditText) findViewById(R.id.et_forget_new_confirm_password);

        btForgetPassword = (TextView) findViewById(R.id.bt_forget_password);

        btGetForgetCertifiedCode.setOnClickListener(mClick);
        btForgetPassword.setOnClickListener(mClick);
        etForgetNewPassword.addTextChangedListener(textWatcher);
        etForgetConfirmNewPassword.addTextChangedListener(textWatcher);
        etForgetCertifiedCode.addTextChangedListener(textWatcher);

        // Submit starts disabled and dimmed because the fields start empty; from here on
        // setEditStatus changes it as text changes.
        btForgetPassword.setEnabled(false);
        btForgetPassword.setTextColor(getResources().getColor(R.color.black_light));
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);

        ivBack.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id not listed here falls through the switch and does nothing.
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.bt_forget_password:
                    doResetPassword();
                    break;
                case R.id.bt_forget_get_certified_code:
                    doGetCertifiedCode();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The fields detach the shared watcher so no further edits call setEditStatus once the
        // activity is being destroyed.
        etForgetCertifiedCode.removeTextChangedListener(textWatcher);
        etForgetNewPassword.removeTextChangedListener(textWatcher);
        etForgetConfirmNewPassword.removeTextChangedListener(textWatcher);

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change in any of the three fields re-runs the full check, not just a check of
            // the field that changed.
            setEditStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Reads the mobile from local user info on every call, along with all three fields. It enables
     * submit only if none is empty, and touches the button only when that differs from its current
     * state. Example: code "1234", new "123456", confirm empty gives disabled. It does not check
     * format or that the two passwords match; doResetPassword does that.
     */
    private void setEditStatus() {
        UserInfo userInfo = getLocalUserInfo();
        String mobile = userInfo.getMobile();
        String forgetCertifiedCode = etForgetCertifiedCode.getText().toString();
        String forgetNewPassword = etForgetNewPassword.getText().toString();
        String forgetConfirmNewPassword = etForgetConfirmNewPassword.getText().toString();

        boolean phoneEmpty = TextUtils.isEmpty(mobile);
        boolean certifiedCodeEmpty = TextUtils.isEmpty(forgetCertifiedCode);
        boolean newPasswordEmpty = TextUtils.isEmpty(forgetNewPassword);
        boolean confirmNewPasswordEmpty = TextUtils.isEmpty(forgetConfirmNewPassword);
        boolean btForgetState = btForgetPassword.isEnabled();

        if (phoneEmpty || newPasswordEmpty || confirmNewPasswordEmpty || certifiedCodeEmpty) {
            if (btForgetState) {
                btForgetPassword.setEnabled(false);
                btForgetPassword.setTextColor(getResources().getColor(R.color.black_light));
            }
        } else {
            if (!btForgetState) {
                btForgetPassword.setEnabled(true);
                btForgetPassword.setTextColor(getResources().getColor(R.color.white));
            }
        }

    }

    private void doCountDown() {
        // A fresh timer is built on each call. With 59,400 ms left the text reads "59s", because
        // the integer division drops the fraction. The button stays disabled on each tick and is
        // re-enabled when the timer finishes.
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btGetForgetCertifiedCode.setEnabled(false);
                btGetForgetCertifiedCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btGetForgetCertifiedCode.setText("获取");
                btGetForgetCertifiedCode.setEnabled(true);
            }
        };

        timer.start();
    }

    private void doGetCertifiedCode() {
        UserInfo userInfo = getLocalUserInfo();
        String mobile = userInfo.getMobile();

        // The progress shown here is hidden in both callbacks, so it clears whether the request
        // succeeds or fails.
        showProgress("加载中...");

        ServiceClient.getService()
                .getCertifiedCode(mobile, "resetpwd")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // The countdown starts only on success, so after a failed request the code
                        // button can be tapped again at once.
                        doCountDown();
                        ToastMaster.toast("发送成功");
                        hideProgress();
                    }

                    @Override
                    public void onError(String message) {
                        // MyObserver's own error handling runs first, then the message is toasted.
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

    /**
     * Checks run in order: stored mobile, code present, new password accepted by
     * StringCheck.isCode, then the two passwords equal. The first failure shows a toast and sends
     * nothing. The request carries the token, new password and code, not the mobile number.
     */
    private void doResetPassword() {
        UserInfo userInfo = getLocalUserInfo();
        String mobile = userInfo.getMobile();

        String forgetCertifiedCode = etForgetCertifiedCode.getText().toString();
        String forgetNewPassword = etForgetNewPassword.getText().toString();
        String forgetConfirmNewPassword = etForgetConfirmNewPassword.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            ToastMaster.toast("手机号码不能为空");
        } else if (TextUtils.isEmpty(forgetCertifiedCode)) {
            ToastMaster.toast("验证码不能为空");
        } else if (!StringCheck.isCode(forgetNewPassword)) {
            ToastMaster.toast("密码必须为6位纯数字");
        } else if (!forgetNewPassword.equals(forgetConfirmNewPassword)) {
            ToastMaster.toast("两次输入的密码不一致");
        } else {
            showProgress("提交中...");

            String token = PrefUtils.getAccessToken();

            ServiceClient.getService()
                    .setPaymentPassword(token, forgetNewPassword, forgetCertifiedCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult serviceResult) {
                            hideProgress();
                            ToastMaster.toast("修改成功");
                            // Success closes the screen without setting a result, so a caller
                            // cannot tell from the result that the reset succeeded.
                            finish();
                        }

                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            ToastMaster.toast(message);
                            hideProgress();
                        }
                    });
        }

    }

}
