/*
 * Asks for the chamber password and, once the server accepts it, opens ChamberActivity and closes
 * itself. show passes a title, member id and owner id, and initData reads them back. initView
 * falls back to the logged-in member id when none was given, so the verify request and the
 * forgot-password screen both use the same resolved id. The PasswordView reports a finished entry
 * through passwordComplete, which sends the password with the access token. A rejected password
 * shows the server's message and keeps the screen open.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ChamberPasswordActivity extends BaseActivity {


    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MEMBER_ID = "key_member_id";
    private static final String KEY_OWNER_ID = "key_owner_id";

    /**
     * Resolved in initView; title and ownerId are only passed on to ChamberActivity after a
     * successful check.
     */
    private String memberId;
    private String ownerId;
    private String title;

    /**
     * Started without a result code; on success this screen opens ChamberActivity itself instead
     * of reporting back to the caller.
     */
    public static void show(Activity activity, String title, String memberId, String ownerId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberPasswordActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        intent.putExtra(KEY_OWNER_ID, ownerId);
        activity.startActivity(intent);
    }

    private PasswordView passwordView;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_password;
    }

    @Override
    protected void initData() {
        super.initData();

        title = getIntent().getStringExtra(KEY_TITLE);
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        ownerId = getIntent().getStringExtra(KEY_OWNER_ID);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, and either one
        // falls back to the current user's member id.
        if (TextUtils.isEmpty(memberId)) {
            memberId = PrefUtils.getMemberId();
        }

        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        tvAction.setText("忘记密码?");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the already resolved memberId, so the reset applies to the same member
                // whose password is being checked.
                ChamberPasswordForgetActivity.show(ChamberPasswordActivity.this, memberId);
            }
        });
        passwordView = findViewById(R.id.passwordView);
        tvTitle.setText("输入密码");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(mClick);

        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void keyEnterPress(String password, boolean isSame) {

            }

            @Override
            public void passwordChange(String password) {

            }

            @Override
            public void passwordComplete(String password, boolean state) {
                showProgress("请求中...");

                String access_token = PrefUtils.getAccessToken();

                ServiceClient.getService()
                        .verifyChamber(access_token, password, memberId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(ServiceResult result) {
                                // title and ownerId are forwarded unchanged. ChamberActivity is
                                // started before finish, so this password screen drops out of the
                                // back stack.
                                ChamberActivity.show(ChamberPasswordActivity.this, memberId, title, ownerId);

                                hideProgress();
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
        });

        // The 500 ms wait runs on a separate thread so the UI thread is not blocked. The keyboard
        // call is then posted back through runOnUiThread because views may only be touched on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            passwordView.showKeyboard();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.iv_toolbar_back) {
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                hideKeyboard();

                finish();
            }
        }
    };


}
