/*
 * Lets a signed-in user change their password. It reads the old password and the new one typed
 * twice, checks them locally, then sends the old and new values with the stored access token
 * through ServiceClient. The two static launchers differ only in the NEED_SEND_RESULT extra, which
 * initData copies into needSendResult. After a successful change the screen reports RESULT_OK only
 * when that flag is set, then closes; validation or server errors leave it open with a toast.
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
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 修改密码
 */
public class MineChangePasswordActivity extends BaseActivity {

  public static final String NEED_SEND_RESULT = "need_send_result";
  private TextView btForgetPassword;
  private EditText etForgetNewPassword;
  private EditText etOldPassword;
  private EditText etForgetConfirmNewPassword;
  private boolean needSendResult = false;  //是否需要回发结果

  public static void show(Activity mActivity) {
    Intent intent = new Intent();
    intent.setClass(mActivity, MineChangePasswordActivity.class);
    intent.putExtra(NEED_SEND_RESULT, false);
    mActivity.startActivity(intent);
  }

  /**
   * Use when the caller needs to know the change succeeded: onActivityResult then gets RESULT_OK
   * with requestCode, while leaving without a successful change sets no result, so the caller sees
   * the platform default RESULT_CANCELED.
   */
  public static void showForResult(Activity activity, int requestCode) {
    Intent intent = new Intent();
    intent.setClass(activity, MineChangePasswordActivity.class);
    intent.putExtra(NEED_SEND_RESULT, true);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_mine_change_password;
  }

  @Override
  protected void initData() {
    super.initData();

    // A missing extra reads as false, so any launch that does not go through showForResult behaves
    // like show.
    needSendResult = getIntent().getBooleanExtra(NEED_SEND_RESULT, false);
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);

    initToolbar();

    etOldPassword = findViewById(R.id.et_old_password);
    etForgetNewPassword = findViewById(R.id.et_forget_new_password);
    etForgetConfirmNewPassword = findViewById(R.id.et_forget_new_confirm_password);
    btForgetPassword = findViewById(R.id.bt_forget_password);
    btForgetPassword.setOnClickListener(mClick);
  }

  private void initToolbar() {
    ImageView ivBack = findViewById(R.id.iv_toolbar_back);
    ivBack.setOnClickListener(mClick);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Shared by the submit button and the toolbar back icon, dispatching on view id.
   */
  private View.OnClickListener mClick = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

      int id = view.getId();

      if (id == R.id.bt_forget_password) {
        doResetPassword();
      } else if (id == R.id.iv_toolbar_back) {
        onBackPressed();
      }
    }
  };

  private void doResetPassword() {
    String oldPassword = etOldPassword.getText().toString();
    String etNewPassword = etForgetNewPassword.getText().toString();
    String etNewConfirmPassword = etForgetConfirmNewPassword.getText().toString();
    // Checks run in order and stop at the first failure: empty old password, empty new password,
    // then mismatch. An empty confirm field with a filled new password is reported as a mismatch.
    if (TextUtils.isEmpty(oldPassword)) {
      ToastMaster.toast("旧密码不能为空");
    } else if (TextUtils.isEmpty(etNewPassword)) {
      ToastMaster.toast("密码不能为空");
    } else if (!etNewPassword.equals(etNewConfirmPassword)) {
      ToastMaster.toast("两次输入的密码不一致");
    } else {
      showProgress("提交中...");
      String accessToken = PrefUtils.getAccessToken();
      // The request runs on the IO scheduler and its callbacks on the main thread, as the toast,
      // setResult and finish calls below require.
      ServiceClient.getService().changePassword(accessToken, oldPassword, etNewPassword)
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new MyObserver<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult serviceResult) {
              hideProgress();
              // setResult has to come before finish for the result to reach the caller.
              if (needSendResult) {
                setResult(RESULT_OK);
              }
              ToastMaster.toast("修改成功");
              finish();
            }

            @Override
            public void onError(String errMsg) {
              // The form keeps its text after an error, so the user can correct it and submit
              // again.
              super.onError(errMsg);

              ToastMaster.toast(errMsg);
              hideProgress();
            }
          });
    }
  }
}
