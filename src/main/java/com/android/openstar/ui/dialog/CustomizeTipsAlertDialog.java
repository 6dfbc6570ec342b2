/*
 * Shows a centered confirm/cancel dialog with a title and a body that is either plain text or a
 * spannable with clickable links. Each setter stores its value and, if onCreate has already found
 * the views, writes it to them at once. onCreate then applies the stored values on first show.
 * Both buttons share one click listener, so the caller tells them apart by view id.
 */
package com.android.openstar.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.openstar.R;

public class CustomizeTipsAlertDialog extends AlertDialog {

    private TextView tvTitle;
    private String mTitle;

    private TextView tvContent;
    private String mContent;
    /**
     * Used only when mContent is null. A String body set through setContent takes precedence in
     * onCreate.
     */
    private SpannableString mSContent;

    private TextView tvCancel;
    private String mCancelText;

    private TextView tvConfirm;
    private String mConfirmText;

    private View.OnClickListener mClick;

    public CustomizeTipsAlertDialog(@NonNull Context context) {
        super(context, R.style.DefalutDialogStyle);

        Window dialogWindow = getWindow();
        if(dialogWindow != null){
            //设置dialog大小
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if(lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                lp.gravity = Gravity.CENTER;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customize_tips_alert);

        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);

        tvTitle.setText(mTitle);
        // A null String body selects the spannable path. LinkMovementMethod lets clickable spans
        // inside the text respond to taps, and the text is left-aligned. If both kinds of body
        // were set, the String wins.
        if(mContent == null) {
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(mSContent);
            tvContent.setGravity(Gravity.LEFT);
        } else {
            tvContent.setText(mContent);
        }

        // Only the text is applied here. Button visibility follows the text only when
        // setConfirmText or setCancelText run after onCreate.
        tvConfirm.setText(mConfirmText);
        tvCancel.setText(mCancelText);

        tvCancel.setOnClickListener(mClick);
        tvConfirm.setOnClickListener(mClick);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Overloads the dialog's setTitle(CharSequence) rather than overriding it. Only calls made
     * with a String-typed argument reach this method and fill tv_title.
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
        if(tvTitle!=null) {
            tvTitle.setText(mTitle);
        }
    }

    public void setContent(String mContent){
        this.mContent = mContent;
        if(tvContent!=null) {
            tvContent.setText(mContent);
        }
    }

    /**
     * After onCreate this switches the body to link handling but keeps the gravity the view
     * already has.
     */
    public void setContent(SpannableString mContent){
        this.mSContent = mContent;
        if(tvContent!=null) {
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(mSContent);
        }
    }

    public void setConfirmText(String mConfirmText){
        this.mConfirmText = mConfirmText;
        if(tvConfirm!=null) {
            tvConfirm.setText(mConfirmText);
            // An empty or null label hides the button. For example, setConfirmText("") leaves only
            // the cancel button.
            tvConfirm.setVisibility(TextUtils.isEmpty(mConfirmText) ? View.GONE : View.VISIBLE);
        }
    }

    public void setCancelText(String mCancelText) {
        this.mCancelText = mCancelText;
        if(tvCancel!=null) {
            tvCancel.setText(mCancelText);
            tvCancel.setVisibility(TextUtils.isEmpty(mCancelText) ? View.GONE : View.VISIBLE);
        }
    }

    public void setClick(View.OnClickListener mClick) {
        this.mClick = mClick;
        if(tvConfirm != null) {
            tvConfirm.setOnClickListener(this.mClick);
        }
        if(tvCancel!=null) {
            tvCancel.setOnClickListener(this.mClick);

        }
    }
}
