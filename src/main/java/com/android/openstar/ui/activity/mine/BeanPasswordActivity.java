/*
 * A password-entry screen started for a result under request code PASSWORD_REQUEST. When the
 * PasswordView reports a complete password, the password is verified on the server with the stored
 * access token. On success the screen sets RESULT_OK and finishes, so the caller can go on in
 * onActivityResult. On failure it shows the error and stays open. One second after each resume the
 * keyboard is raised, and the toolbar offers back and a link to ResetBeanPasswordActivity.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.PasswordView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付开星豆密码栏
 */
public class BeanPasswordActivity extends BaseActivity {


    private PasswordView passwordView;

    /**
     * Callers compare the requestCode in onActivityResult against this value. It is public and not
     * final, so it can be reassigned.
     */
    public static int PASSWORD_REQUEST = 168;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BeanPasswordActivity.class);
        // Uses startActivityForResult, so a result reaches the calling activity.
        activity.startActivityForResult(intent, PASSWORD_REQUEST);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bean_password;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume creates a new Timer. TimerTask runs on the timer's own thread, so
        // showKeyboard is posted back to the UI thread after the 1000 ms delay.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passwordView.showKeyboard();
                    }
                });
            }
        }, 1000);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView iv_toolbar_back = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView tv_toolbar_action = (TextView) findViewById(R.id.tv_toolbar_action);
        tv_toolbar_action.setText("忘记密码?");
        tv_toolbar_action.setVisibility(View.VISIBLE);
        tv_toolbar_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetBeanPasswordActivity.show(BeanPasswordActivity.this);
            }
        });
        passwordView = (PasswordView) findViewById(R.id.passwordView);
        tv_toolbar_title.setText("输入密码");
        tv_toolbar_title.setVisibility(View.VISIBLE);
        iv_toolbar_back.setOnClickListener(mClick);

        // Only passwordComplete does any work. The change and enter-key callbacks are empty.
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String password) {

            }

            @Override
            public void passwordComplete(String password, boolean isPrivate) {
                showProgress("请求中...");

                String accessToken = PrefUtils.getAccessToken();
                ServiceClient.getService().verifyPaymentPassword(accessToken, password)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(ServiceResult serviceResult) {
                                // The result is set before finish so that the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                hideProgress();
                                finish();

                            }

                            @Override
                            public void onError(String errMsg) {
                                super.onError(errMsg);
                                // No result is set on failure, and the activity stays open so the
                                // password can be entered again.
                                ToastMaster.toast(errMsg);
                                hideProgress();
                            }
                        });

            }

            @Override
            public void keyEnterPress(String password, boolean isPrivate) {

            }
        });
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    // Leaving by the back button sets no result, so the caller gets the default
                    // RESULT_CANCELED.
                    hideKeyboard();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
