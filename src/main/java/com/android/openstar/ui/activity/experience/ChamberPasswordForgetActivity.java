/*
 * Lets the user reset a chamber password by entering their phone number, a verification code, a
 * new password and its confirmation, then sending them to the server. The four fields share one
 * TextWatcher that calls setEditStatus, so the submit button is enabled only while all four hold
 * text. The code button asks the server for a code, and only for the phone number stored in the
 * local user info. On success it starts a countdown that keeps the button disabled. The submit
 * button validates the fields in order, sends them with the stored access token and the member id
 * from the launching Intent, and closes the screen on success.
 */
package com.android.openstar.ui.activity.experience;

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
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringCheck;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChamberPasswordForgetActivity extends BaseActivity {

    /**
     * Extra key shared by show() and initData(), so the member id written by the caller is the one
     * read back here.
     */
    public static final String MEMBER_ID = "member_id";
    private EditText etForgetPhoneNumber, etForgetCertifiedCode, etForgetNewPassword, etForgetConfirmNewPassword;
    private Button btGetForgetCertifiedCode;
    private TextView btForgetPassword;
    /**
     * Read once from the launching Intent and passed unchanged to the reset request; it stays null
     * if the Intent carried no such extra.
     */
    private String memberId;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_password_forget;
    }

    /**
     * Preferred entry point, since it stores memberId under the same key that initData() reads.
     */
    public static void show(Activity activity, String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberPasswordForgetActivity.class);
        intent.putExtra(MEMBER_ID, memberId);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        memberId = getIntent().getStringExtra(MEMBER_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        etForgetPhoneNumber = (EditText) findViewById(R.id.et_forget_phone_number);
        etForgetCertifiedCode = (EditText) findViewById(R.id.et_forget_certified_code);
        btGetForgetCertifiedCode = (Button) findViewById(R.id.bt_forget_get_certified_code);

        etForgetNewPassword = (EditText) findViewById(R.id.et_forget_new_password);
        etForgetConfirmNewPassword = (EditText) findViewById(R.id.et_forget_new_confirm_password);

        btForgetPassword = (TextView) findViewById(R.id.bt_forget_password);

        btGetForgetCertifiedCode.setOnClickListener(mClick);
        btForgetPassword.setOnClickListener(mClick);

        etForgetPhoneNumber.addTextChangedListener(textWatcher);
        etForgetNewPassword.addTextChangedListener(textWatcher);
        etForgetConfirmNewPassword.addTextChangedListener(textWatcher);
        etForgetCertifiedCode.addTextChangedListener(textWatcher);

        // The submit button starts disabled and greyed; from then on only setEditStatus changes it
        // as the fields are edited.
        btForgetPassword.setEnabled(false);
        btForgetPassword.setTextColor(getResources().getColor(R.color.black_light));
    }

    private void initToolbar() {
        ImageView imageView = (ImageView) findViewById(R.id.iv_toolbar_back);
        imageView.setOnClickListener(mClick);
    }

    /**
     * One listener handles the back arrow, the submit button and the code button, dispatching on
     * the clicked view's id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
        // Detaches the shared watcher from all four fields that initView registered it on.
        etForgetPhoneNumber.removeTextChangedListener(textWatcher);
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
            // Runs on every edit of any watched field, so the button state tracks the current
            // contents of all four fields.
            setEditStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Changes the button only when its state must flip, and checks isEnabled first so the colour
     * is not set again on every keystroke. Example: with phone, code and new password filled and
     * the button disabled, typing the first character of the confirmation enables it and turns its
     * text white. Clearing any field later disables it and greys it again.
     */
    private void setEditStatus() {
        String forgetPhoneNumber = etForgetPhoneNumber.getText().toString();
        String forgetCertifiedCode = etForgetCertifiedCode.getText().toString();
        String forgetNewPassword = etForgetNewPassword.getText().toString();
        String forgetConfirmNewPassword = etForgetConfirmNewPassword.getText().toString();
        boolean forgetPhone = TextUtils.isEmpty(forgetPhoneNumber);
        boolean forgetCertified = TextUtils.isEmpty(forgetCertifiedCode);
        boolean forgetNew = TextUtils.isEmpty(forgetNewPassword);
        boolean forgetConfirm = TextUtils.isEmpty(forgetConfirmNewPassword);
        boolean clickStatus = btForgetPassword.isEnabled();
        if (!forgetPhone && !forgetNew && !clickStatus && !forgetCertified && !forgetConfirm) {
            btForgetPassword.setEnabled(true);
            btForgetPassword.setTextColor(getResources().getColor(R.color.white));
        } else if (forgetPhone || forgetNew || forgetConfirm || forgetCertified) {
            if (clickStatus) {
                btForgetPassword.setEnabled(false);
                btForgetPassword.setTextColor(getResources().getColor(R.color.black_light));
            }
        }
    }

    private void doCountDown() {
        // Runs for 60000 ms and ticks every 1000 ms, disabling the code button on each tick so it
        // cannot be pressed during the countdown.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btGetForgetCertifiedCode.setEnabled(false);
                // Integer division turns the remaining milliseconds into whole seconds, e.g. 42500
                // ms shows "42s".
                btGetForgetCertifiedCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // When the timer ends, the original label is restored and the button is enabled
                // again, allowing a new request.
                btGetForgetCertifiedCode.setText("获取");
                btGetForgetCertifiedCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void doGetCertifiedCode() {
        String phoneNumber = etForgetPhoneNumber.getText().toString();
        // The entered number must equal, character for character, the mobile number stored locally
        // for the signed-in user; otherwise a toast is shown and no request is sent.
        String mobile = getLocalUserInfo().getMobile();
        if (!mobile.equals(phoneNumber)) {
            ToastMaster.toast("请输入注册时绑定的手机号");
            return;
        }
        showProgress("加载中...");
        // Runs the request on the IO scheduler and delivers the result on the main thread, so the
        // callbacks below can touch views and toasts. The second argument tells the server what
        // the code is for.
        ServiceClient.getService().getCertifiedCode(phoneNumber, "resetpwd")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button usable at once.
                        doCountDown();
                        ToastMaster.toast("发送成功");
                        hideProgress();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: non-empty phone, non-empty
     * code, then StringCheck.isCode on the new password, then equality with the confirmation. Only
     * after all four pass does the progress dialog appear and the request go out.
     */
    private void doResetPassword() {
        String forgetPhoneNumber = etForgetPhoneNumber.getText().toString();
        String forgetCertifiedCode = etForgetCertifiedCode.getText().toString();
        String forgetNewPassword = etForgetNewPassword.getText().toString();
        String forgetConfirmNewPassword = etForgetConfirmNewPassword.getText().toString();
        if (TextUtils.isEmpty(forgetPhoneNumber)) {
            ToastMaster.toast("手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(forgetCertifiedCode)) {
            ToastMaster.toast("验证码不能为空");
            return;
        }
        if (!StringCheck.isCode(forgetNewPassword)) {
            ToastMaster.toast("密码必须为6位纯数字");
            return;
        }
        if (!forgetNewPassword.equals(forgetConfirmNewPassword)) {
            ToastMaster.toast("两次输入的密码不一致");
            return;
        }
        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();
        // Sends the stored access token, phone number, new password, verification code and the
        // member id from the Intent.
        ServiceClient.getService()
                .chamberResetPwd(accessToken, forgetPhoneNumber, forgetNewPassword, forgetCertifiedCode, memberId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        ToastMaster.toast("修改成功");
                        // The screen closes only on success; on error it stays open with the
                        // user's input intact.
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
