/*
 * Lets the user type a numeric ID and returns it to the screen that opened it. A caller starts it
 * through show with a request code and a toolbar title. The title is read from the intent and
 * placed in the toolbar, the input field takes focus, and the soft keyboard is raised after a
 * delay. Tapping the toolbar action checks the text and returns it as an OK result only if it
 * passes; the back arrow leaves without a result.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.utils.StringCheck;
import com.android.openstar.utils.ToastMaster;

import java.util.Timer;
import java.util.TimerTask;

public class MineBuyForCodeXActivity extends BaseActivity {
    private static final String KEY_TITLE = "key_title";
    /**
     * Result extra under which doSave returns the entered number; the caller reads it from the
     * data intent in onActivityResult.
     */
    public static final String RETURN_OPEN_STAR_ID = "return_open_star_id";

    private String mTitle;
    private EditText etNumber;

    /**
     * Starts the screen for a result, so the caller gets RETURN_OPEN_STAR_ID back in
     * onActivityResult under the same requestCode.
     */
    public static void show(Activity activity, int requestCode, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, MineBuyForCodeXActivity.class);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_buy_for_codex;
    }

    @Override
    protected void initData() {
        super.initData();
        mTitle = getIntent().getStringExtra(KEY_TITLE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        etNumber = findViewById(R.id.new_abstract);
        etNumber.setFocusable(true);
        etNumber.setFocusableInTouchMode(true);
        etNumber.requestFocus();
        // Show the soft keyboard once the layout has settled
        Timer timer = new Timer();
        // One-shot task that runs on the Timer's own background thread 1000 ms after scheduling,
        // not on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etNumber, 0);
            }

        }, 1000);


    }

    /**
     * Reads mTitle, so initData must have filled it before this runs. The action text is the
     * confirm label whose click leads to doSave.
     */
    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText(mTitle);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(mClick);
        tvAction.setText("确定");
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back: {
                    // Leaves without calling setResult, so the caller sees RESULT_CANCELED and no
                    // data intent.
                    onBackPressed();
                    break;
                }
                case R.id.tv_toolbar_action: {
                    doSave();
                    break;
                }
            }
        }
    };

    /**
     * Hides the keyboard first, then returns only text that StringCheck.isOnlyNumber accepts. For
     * example, "12345" comes back under RETURN_OPEN_STAR_ID with RESULT_OK and the screen closes.
     * Rejected text keeps the screen open and shows an error toast instead.
     */
    private void doSave() {
        hideKeyboard();
        String number = etNumber.getText().toString();
        if (!StringCheck.isOnlyNumber(number)) {
            ToastMaster.toast("请输入正确的开星号");
        } else {
            Intent intent = new Intent();
            intent.putExtra(RETURN_OPEN_STAR_ID, number);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
