/*
 * Changes the account's mobile number using an SMS code. The user enters the new number and
 * requests a code of type "resetmobile"; a successful send starts a 60-second countdown on the
 * code button. Confirming sends the access token, the number and the code. On success the new
 * number goes back to the caller as the "mobile" extra with RESULT_OK, matching the
 * startActivityForResult in show. One TextWatcher on both fields keeps the confirm button enabled
 * only while neither field is empty.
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
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MineChangeMobileActivity extends BaseActivity {

    private String memberId;

    private EditText etForgetPhoneNumber;
    private EditText etForgetCertifiedCode;
    private Button btGetForgetCertifiedCode;
    private TextView btConfirm;

    /**
     * The caller receives the result in onActivityResult under requestCode: RESULT_OK with a
     * "mobile" extra, or RESULT_CANCELED from the toolbar back button.
     */
    public static void show(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, MineChangeMobileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_chage_mobile;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        memberId = intent.getStringExtra("member_id");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        etForgetPhoneNumber = findViewById(R.id.et_forget_phone_number);
        etForgetCertifiedCode = findViewById(R.id.et_forget_certified_code);
        btGetForgetCertifiedCode = findViewById(R.id.bt_forget_get_certified_code);
        btConfirm = findViewById(R.id.bt_confirm);

        btGetForgetCertifiedCode.setOnClickListener(mClick);
        btConfirm.setOnClickListener(mClick);

        etForgetPhoneNumber.addTextChangedListener(textWatcher);
        etForgetCertifiedCode.addTextChangedListener(textWatcher);

        // Confirm starts disabled because both fields are empty. setEditStatus updates it on each
        // text change.
        btConfirm.setEnabled(false);
        btConfirm.setTextColor(getResources().getColor(R.color.black_light));
    }

    private void initToolbar() {
        ImageView btnToolbarLeft = findViewById(R.id.iv_toolbar_back);

        btnToolbarLeft.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_forget_get_certified_code:
                    doGetCertifiedCode();
                    break;
                case R.id.bt_confirm: //提交
                    doResetMobile();
                    break;
                case R.id.iv_toolbar_back:
                    // The cancel result is set before going back so the caller gets an explicit
                    // RESULT_CANCELED and no stale data.
                    setResult(Activity.RESULT_CANCELED);
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only onTextChanged does any work. Every edit in either field re-checks both fields through
     * setEditStatus.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setEditStatus();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared watcher is detached from both fields when the screen is destroyed.
        etForgetPhoneNumber.removeTextChangedListener(textWatcher);
        etForgetCertifiedCode.removeTextChangedListener(textWatcher);
    }

    private void setEditStatus() {
        // Each flag is true when its field is empty. Confirm is enabled only when both flags are
        // false.
        boolean mobile = TextUtils.isEmpty(etForgetPhoneNumber.getText().toString());
        boolean code = TextUtils.isEmpty(etForgetCertifiedCode.getText().toString());
        if (!mobile && !code) {
            btConfirm.setEnabled(true);
            btConfirm.setTextColor(getResources().getColor(R.color.white));
        } else {
            btConfirm.setEnabled(false);
            btConfirm.setTextColor(getResources().getColor(R.color.black_light));
        }
    }

    private void doCountDown() {
        // The timer runs 60,000 ms with 1,000 ms ticks, and its first tick fires as soon as it
        // starts, so the button is disabled right away. Integer division truncates the label, so
        // 59,400 ms left shows "59s".
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btGetForgetCertifiedCode.setEnabled(false);
                btGetForgetCertifiedCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                btGetForgetCertifiedCode.setText("获取");
                btGetForgetCertifiedCode.setEnabled(true);
            }
        }.start();
    }

    /**
     * Only emptiness is checked here. Whether the number is valid is left to the server's
     * response.
     */
    private void doGetCertifiedCode() {
        String mobile = etForgetPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastMaster.toast("请输入手机号");
            return;
        }

        showProgress("加载中...");
        ServiceClient.getService().getCertifiedCode(mobile, "resetmobile")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // The countdown starts only after the server confirms the send, so a
                        // failed request leaves the button usable for a retry.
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

    private void doResetMobile() {
        // The variable is final so the observer can put the same number in the result Intent once
        // the request succeeds.
        final String newPhoneNumber = etForgetPhoneNumber.getText().toString();
        String phoneCode = etForgetCertifiedCode.getText().toString();

        if (TextUtils.isEmpty(newPhoneNumber)) {
            ToastMaster.toast("手机号码不能为空");
        } else if (TextUtils.isEmpty(phoneCode)) {
            ToastMaster.toast("验证码不能为空");
        } else {
            showProgress("提交中...");
            // The stored access token is passed as the member id argument, the same way the
            // verification screen does.
            String smember_id = PrefUtils.getAccessToken();
            ServiceClient.getService().changeMobile(smember_id, newPhoneNumber, phoneCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            hideProgress();

                            Intent intent = new Intent();
                            // The caller reads the new number from the "mobile" extra. finish()
                            // then delivers the result.
                            intent.putExtra("mobile", newPhoneNumber);
                            setResult(Activity.RESULT_OK, intent);

                            ToastMaster.toast("修改成功");
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            ToastMaster.toast(msg);

                            hideProgress();
                        }
                    });
        }
    }
}
