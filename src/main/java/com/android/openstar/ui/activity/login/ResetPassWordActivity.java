/*
 * Runs a password-reset screen where the user enters a phone number, requests a verification code,
 * and submits a new password twice. A single click listener sends the back icon, the code button
 * and the submit button to their handlers. A shared text watcher re-evaluates all four inputs on
 * every edit, and the submit button is enabled only while none is empty. Both network calls
 * subscribe on the IO scheduler and deliver on the main thread. A progress indicator is shown
 * before each call and hidden in both the success and error callbacks.
 */
package com.android.openstar.ui.activity.login;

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
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ResetPassWordActivity extends BaseActivity {


    private EditText etForgetPhoneNumber;
    private EditText etForgetCertifiedCode;

    private Button btGetForgetCertifiedCode;

    private EditText etForgetNewPassword;
    private EditText etForgetConfirmNewPassword;

    private TextView btForgetPassword;


    /**
     * Starts this screen from the given activity with an explicit intent carrying no extras.
     */
    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ResetPassWordActivity.class);
        context.startActivity(intent);
    }

    /**
     * One listener shared by the toolbar back icon, the submit view and the code button,
     * dispatching on view id; any other id is ignored.
     */
    private View.OnClickListener mClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_toolbar_back :   onBackPressed();break;
                case R.id.bt_forget_password:doResetPassword();break;
                case R.id.bt_forget_get_certified_code:getCertifiedCode();break;

                default:    break;
            }
        }
    };

    /**
     * Attached to all four inputs, so a keystroke in any of them re-checks whether submission
     * should be allowed.
     */
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            setEditStatus();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();


        etForgetPhoneNumber=(EditText)findViewById(R.id.et_forget_phone_number);
        etForgetCertifiedCode=(EditText)findViewById(R.id.et_forget_certified_code);
        btGetForgetCertifiedCode=(Button)findViewById(R.id.bt_forget_get_certified_code);

        etForgetNewPassword=(EditText)findViewById(R.id.et_forget_new_password);
        etForgetConfirmNewPassword=(EditText)findViewById(R.id.et_forget_new_confirm_password);
        btForgetPassword=(TextView)findViewById(R.id.bt_forget_password);

        btGetForgetCertifiedCode.setOnClickListener(mClick);
        btForgetPassword.setOnClickListener(mClick);

        etForgetPhoneNumber.addTextChangedListener(textWatcher);
        etForgetNewPassword.addTextChangedListener(textWatcher);
        etForgetConfirmNewPassword.addTextChangedListener(textWatcher);
        etForgetCertifiedCode.addTextChangedListener(textWatcher);
        // Starts disabled with the same colour the disabled branch of setEditStatus uses, so the
        // first check sees a consistent state.
        btForgetPassword.setEnabled(false);

        btForgetPassword.setTextColor(getResources().getColor(R.color.black_light));

    }

    private void initToolbar(){
        ((ImageView)findViewById(R.id.iv_toolbar_back)).setOnClickListener(mClick);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the shared watcher from each field it was added to in initView.
        etForgetPhoneNumber.removeTextChangedListener(textWatcher);
        etForgetCertifiedCode.removeTextChangedListener(textWatcher);
        etForgetNewPassword.removeTextChangedListener(textWatcher);
        etForgetConfirmNewPassword.removeTextChangedListener(textWatcher);
    }


    /**
     * Toggles the submit view by comparing the fields against its current enabled state, so it
     * only changes when a transition is due. For example, with three fields filled and the button
     * disabled, neither branch fires; filling the fourth enables it and turns the text white.
     * Clearing any field later disables it again.
     */
    private void setEditStatus(){
        String phoneNumber=etForgetPhoneNumber.getText().toString();
        String certifiedCode=etForgetCertifiedCode.getText().toString();
        String newPassword=etForgetNewPassword.getText().toString();
        String confirmNewPassword=etForgetConfirmNewPassword.getText().toString();


        boolean  isEmptyPhoneNumber = TextUtils.isEmpty(phoneNumber);
        boolean isEmptyCertifiedCode=TextUtils.isEmpty(certifiedCode);
        boolean  isEmptyNewPassword = TextUtils.isEmpty(newPassword);
        boolean isEmptyConfirmNewPassword=TextUtils.isEmpty(confirmNewPassword);


        // Current enabled state, used so each branch only fires when the state actually has to
        // flip.
        boolean  free=btForgetPassword.isEnabled();

        if( !isEmptyPhoneNumber&&
                !isEmptyNewPassword&&
                !free&&
                !isEmptyCertifiedCode&&
                !isEmptyConfirmNewPassword
        ){
            btForgetPassword.setEnabled(true);
            btForgetPassword.setTextColor(getResources().getColor(R.color.white));
        }else if((isEmptyPhoneNumber||
                isEmptyNewPassword||
                isEmptyConfirmNewPassword||
                isEmptyCertifiedCode)&&free){
            btForgetPassword.setEnabled(false);
            btForgetPassword.setTextColor(getResources().getColor(R.color.black_light));
        }
    }


    private void doCountDown(){
        // Counts down 60 seconds in one-second ticks and keeps the code button disabled while it
        // runs. Each tick shows whole seconds via integer division, so 59400 ms remaining displays
        // as "59s". A new timer is created on every call.
        CountDownTimer countDownTimer=new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                btGetForgetCertifiedCode.setEnabled(false);
                btGetForgetCertifiedCode.setText(l/1000+"s");
            }

            @Override
            public void onFinish() {
                btGetForgetCertifiedCode.setText("获取");
                btGetForgetCertifiedCode.setEnabled(true);

            }
        };

        countDownTimer.start();

    }

    /**
     * Requests a reset verification code for the entered phone number, refusing an empty number
     * with a toast before any network call.
     */
    private void getCertifiedCode(){
        String phoneNumber=etForgetPhoneNumber.getText().toString();

        if(TextUtils.isEmpty(phoneNumber)){
            ToastMaster.toast("请输入手机号");
            return ;
        }
        showProgress("加载中...");
        // The second argument marks the code request as a password reset.
        ServiceClient.getService().getCertifiedCode(phoneNumber,"resetpwd")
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
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });

    }

    /**
     * Checks the inputs in a fixed order and stops at the first failure with a matching toast. The
     * order is phone, code, empty password, length, and then match with the confirmation. An empty
     * confirmation is caught by the equality check rather than separately.
     */
    private void doResetPassword(){
        String phoneNumber=etForgetPhoneNumber.getText().toString();
        String certifiedCode=etForgetCertifiedCode.getText().toString();
        String newPassword=etForgetNewPassword.getText().toString();
        String confirmNewPassword=etForgetConfirmNewPassword.getText().toString();

        if(TextUtils.isEmpty(phoneNumber)){
            ToastMaster.toast("手机号码不能为空");
            return ;
        }

        if(TextUtils.isEmpty(certifiedCode)){
            ToastMaster.toast("验证码不能为空");
            return ;
        }

        if(TextUtils.isEmpty(newPassword)){
            ToastMaster.toast("密码不能为空");
            return ;
        }
        // Accepts 6 to 15 characters inclusive: "12345" is rejected, while a 15-character password
        // passes.
        if(newPassword.length()<6||newPassword.length()>15){
            ToastMaster.toast("请输入6~15位数密码");
            return ;
        }

        if(!newPassword.equals(confirmNewPassword)){
            ToastMaster.toast("两次输入的密码不一致");
            return ;
        }

        showProgress("提交中...");

        // Sends the phone number, the new password and the code, in that argument order.
        ServiceClient.getService().resetPwd(phoneNumber,newPassword,certifiedCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        ToastMaster.toast("密码重置成功，请返回登录");
                        // Closes this screen after a successful reset, returning to whichever
                        // screen launched it.
                        finish();

                    }
                    @Override
                    public void onError(String msg) {
                        // Runs the base observer's error handling first, then shows the message
                        // and clears the progress indicator.
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });


    }


}
