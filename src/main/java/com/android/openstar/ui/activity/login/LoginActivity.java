/*
 * Entry screen. It skips straight to the main screen when an access token is saved, and otherwise
 * offers login, registration, password reset and the user agreement. Login and registration both
 * send the form through ServiceApi with a MyObserver, store the returned token and user with
 * saveLogin, and then finish this activity. Login then opens MainActivity, while registration
 * opens the WriteUserInfo form. Requesting a code only asks the server for a registration code for
 * the number typed in the account field, and changes nothing locally.
 */
package com.android.openstar.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.ServiceApi;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserData;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 启动页：登录、注册（注册后填写基本信息）；已保存登录时直接进入主界面
 */
public class LoginActivity extends BaseActivity {

    private EditText etAccount;
    private EditText etPassword;
    private EditText etCode;
    private EditText etInviteCode;

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every other activity in the task, so Back cannot return
        // to screens from the previous session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Any non-empty saved token counts as logged in; it is not checked with the server here.
        // The return skips the view lookups, so the fields stay null in this finishing instance.
        if (!TextUtils.isEmpty(PrefUtils.getAccessToken())) {
            MainActivity.show(this);
            finish();
            return;
        }
        etAccount = findViewById(R.id.et_login_account);
        etPassword = findViewById(R.id.et_login_password);
        etCode = findViewById(R.id.et_login_code);
        etInviteCode = findViewById(R.id.et_login_invite_code);
        findViewById(R.id.tv_login).setOnClickListener(mClick);
        findViewById(R.id.tv_login_get_code).setOnClickListener(mClick);
        findViewById(R.id.tv_login_register).setOnClickListener(mClick);
        findViewById(R.id.tv_login_forget).setOnClickListener(mClick);
        findViewById(R.id.tv_login_agreement).setOnClickListener(mClick);
    }

    /**
     * One listener serves all five buttons, dispatching on the clicked view's id.
     */
    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.tv_login:
                doLogin();
                break;
            case R.id.tv_login_get_code:
                getCertifiedCode();
                break;
            case R.id.tv_login_register:
                doRegister();
                break;
            case R.id.tv_login_forget:
                ResetPassWordActivity.show(this);
                break;
            case R.id.tv_login_agreement:
                WebPageActivity.show(this, "用户协议", ServiceApi.HTML_USER_AGREEMENT);
                break;
        }
    };

    private void doLogin() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // Both values are trimmed first, so whitespace-only input counts as empty and no request
        // is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastMaster.toast("请输入账号和密码");
            return;
        }
        // hideProgress is called in both onSuccess and onError below, so the dialog closes on
        // every outcome.
        showProgress("登录中...");
        ServiceClient.getService().dologin(account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserData<UserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserData<UserInfo>> result) {
                        hideProgress();
                        // The token saved here is what initView checks on later launches to skip
                        // this screen.
                        saveLogin(result.getData());
                        MainActivity.show(LoginActivity.this);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        // MyObserver's own onError(String) is empty. The toast shows either the
                        // server's msg or the mapped network or parsing message.
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

    /**
     * 获取注册验证码
     */
    private void getCertifiedCode() {
        // The account field doubles as the mobile number for code requests and for registration.
        String mobile = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastMaster.toast("请输入手机号");
            return;
        }
        // The purpose "register" is sent with the number. No progress dialog or resend limit is
        // kept here, so each tap sends another request.
        ServiceClient.getService().getCertifiedCode(mobile, "register")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("验证码已发送");
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                    }
                });
    }

    private void doRegister() {
        String mobile = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // The invite code is optional and not checked; mobile, password and code must each be
        // non-empty after trimming.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
            ToastMaster.toast("请输入手机号、密码和验证码");
            return;
        }
        showProgress("注册中...");
        // Argument order is mobile, password, invite code, then verification code.
        ServiceClient.getService().doRegister(mobile, password, etInviteCode.getText().toString().trim(), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserData<UserInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserData<UserInfo>> result) {
                        hideProgress();
                        saveLogin(result.getData());
                        // A new account goes to WriteUserInfo to fill in basic details, instead of
                        // going to the main screen.
                        WriteUserInfo.show(LoginActivity.this);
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

    private void saveLogin(UserData<UserInfo> data) {
        // Stores the token under KEY_TOKEN, which getAccessToken reads back, then passes the user
        // to the inherited updateLocalUserInfo.
        PrefUtils.put(PrefUtils.KEY_TOKEN, data.getToken());
        updateLocalUserInfo(data.getUser());
    }
}
