/*
 * Reusable text editor screen started for a result. The static show helpers build one intent with
 * a title, the starting text and a line mode. When the action is tapped, the caller gets RESULT_OK
 * for its requestCode with the edited text under KEY_VALUE. Back finishes without setting a
 * result, so the caller sees RESULT_CANCELED.
 */
package com.android.openstar.ui.activity.openstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;

/**
 * 编辑一段文字（单行或多行），点“确定”后以 KEY_VALUE 返回编辑后的文字
 */
public class EditTextActivity extends BaseActivity {

    /**
     * Public so callers can read the result with it. The same key also carries the starting value
     * in.
     */
    public static final String KEY_VALUE = "key_value";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_MULTILINE = "key_multiline";

    private EditText etContent;

    public static void show(Activity activity, String title, String value, int requestCode) {
        activity.startActivityForResult(newIntent(activity, title, value, false), requestCode);
    }

    public static void show(Fragment fragment, String title, String value, int requestCode) {
        // fragment.getContext() is null when the fragment is not attached, so these Fragment
        // helpers should be called only while it is attached.
        fragment.startActivityForResult(newIntent(fragment.getContext(), title, value, false), requestCode);
    }

    /**
     * 多行编辑
     */
    public static void showMultiline(Fragment fragment, String title, String value, int requestCode) {
        // Only Fragment callers have a multiline entry point; the Activity overload always gives
        // single-line editing.
        fragment.startActivityForResult(newIntent(fragment.getContext(), title, value, true), requestCode);
    }

    private static Intent newIntent(Context context, String title, String value, boolean multiline) {
        Intent intent = new Intent(context, EditTextActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_VALUE, value);
        intent.putExtra(KEY_MULTILINE, multiline);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_text;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(getIntent().getStringExtra(KEY_TITLE));
        findViewById(R.id.iv_toolbar_back).setOnClickListener(mClick);
        TextView actionView = findViewById(R.id.tv_toolbar_action);
        actionView.setText("确定");
        actionView.setOnClickListener(mClick);

        etContent = findViewById(R.id.et_edit_text);
        //多行时可换行，单行时不可
        etContent.setSingleLine(!getIntent().getBooleanExtra(KEY_MULTILINE, false));
        etContent.setText(getIntent().getStringExtra(KEY_VALUE));
        // Puts the cursor after the starting text; a null starting value leaves the field empty
        // with the cursor at 0.
        etContent.setSelection(etContent.getText().length());
    }

    private View.OnClickListener mClick = v -> {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_action:
                // Closes the keyboard before finishing so it does not stay open over the calling
                // screen.
                hideKeyboard();
                Intent data = new Intent();
                // Trimmed, so leading and trailing spaces are dropped and whitespace-only input
                // comes back as an empty string.
                data.putExtra(KEY_VALUE, etContent.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    };
}
