/*
 * Base for the app's screens. onCreate applies the saved font scale, inflates the layout, then
 * runs the initData and initView hooks in that order. One ProgressDialog per activity is created
 * lazily and reused by showProgress, setProgress and hideProgress, and the last message is kept so
 * progress can append a percentage. Subclasses and BaseFragment also share the keyboard helpers,
 * logout, and the stored login user, which is read and written through PrefUtils as Gson JSON.
 */
package com.android.openstar.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.openstar.model.UserInfo;
import com.android.openstar.ui.activity.login.LoginActivity;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.google.gson.Gson;

/**
 * 所有界面的基类：onCreate 中依次 setContentView(getContentView())（为 0 时没有布局）、initData()、initView()
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    private String mProgressMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font scale is applied before setContentView so the views inflated next are measured
        // with it.
        applyFontScale();
        // getContentView is asked twice, so it should return the same id each time; returning 0
        // skips inflation and leaves the subclass to set its own content.
        if (getContentView() != 0) {
            setContentView(getContentView());
        }
        // initData runs before initView so views can be filled from data the subclass has already
        // prepared.
        initData();
        initView(savedInstanceState);
    }

    protected abstract int getContentView();

    protected void initData() {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * 按“字体大小调整”中保存的倍数显示文字
     */
    private void applyFontScale() {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // The stored value is cast to float, and 1.0f is the default when nothing was saved,
        // leaving text at normal size.
        config.fontScale = (float) SPUtils.get(this, "字体大小调整", 1.0f);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public void showProgress(String message) {
        showProgress(message, true);
    }

    public void showProgress(String message, boolean cancelable) {
        // Showing a dialog while the activity is finishing would attach a window to a dying
        // activity, so the call is ignored.
        if (isFinishing()) {
            return;
        }
        // The dialog is created once and reused, so later calls only change its message and
        // cancelable flag.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // Kept so setProgress can rebuild the text as message plus percent.
        mProgressMessage = message;
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    /**
     * 上传/下载进度（可在后台线程调用）
     */
    public void setProgress(long current, long total) {
        runOnUiThread(() -> {
            // total must be above zero to avoid dividing by zero. Example: message "Uploading ",
            // current 512, total 2048 gives 512 * 100 / 2048 = 25, shown as "Uploading 25%".
            // Integer division truncates, so 1 of 3 shows 33%.
            if (mProgressDialog != null && total > 0) {
                String message = TextUtils.isEmpty(mProgressMessage) ? "" : mProgressMessage;
                mProgressDialog.setMessage(message + (current * 100 / total) + "%");
            }
        });
    }

    public void hideProgress() {
        // Does nothing when no dialog was ever shown or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(EditText editText) {
        // Focus is requested first because the input method only shows for the view that holds
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 登录用户的信息
     */
    public UserInfo getLocalUserInfo() {
        // When the "{}" default is what comes back, Gson parses it to a UserInfo with every field
        // at its default, not to null.
        return new Gson().fromJson(PrefUtils.get(PrefUtils.KEY_USER_INFO, "{}"), UserInfo.class);
    }

    public void updateLocalUserInfo(UserInfo userInfo) {
        // userInfo must not be null, because getId would then throw after the JSON text "null" had
        // already been written. Id and code are also stored under their own keys beside the full
        // JSON.
        PrefUtils.put(PrefUtils.KEY_USER_INFO, new Gson().toJson(userInfo));
        PrefUtils.put(PrefUtils.KEY_UID, userInfo.getId());
        PrefUtils.put(PrefUtils.KEY_OPEN_STAR_ID, userInfo.getCode());
    }

    /**
     * 退出登录：清除保存的登录信息，回到登录页
     */
    public void doLogout() {
        // PrefUtils.clear runs before the login screen opens, so that screen starts without the
        // old user data.
        PrefUtils.clear();
        LoginActivity.show(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so its window is not left
        // attached.
        hideProgress();
        super.onDestroy();
    }
}
