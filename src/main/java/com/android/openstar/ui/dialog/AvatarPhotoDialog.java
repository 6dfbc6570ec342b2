/*
 * Shows a full-width sheet anchored to the bottom of the screen, with four text options that all
 * report to one click listener, which tells them apart by view id. The listener and the edit flag
 * can be set before or after the dialog is first shown. Each setter stores its value and applies
 * it at once only when the views already exist, and onCreate applies whatever was stored. Turning
 * editing off hides the take and select options and leaves the big-photo and cancel options.
 */
package com.android.openstar.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.openstar.R;

/**
 * Description: 用户头像照片选择dialog
 */

public class AvatarPhotoDialog extends AlertDialog {

    private TextView tvBigPhoto;
    private TextView tvTakePhoto;
    private TextView tvSelectPhoto;
    private TextView tvCancel;
    
    // 是否可以编辑
    private boolean mCanEdit = true;
    
    /**
     * Shared by all four options. It stays null until setClick runs, and in that case onCreate
     * passes null to each view.
     */
    private View.OnClickListener mClick;

    public AvatarPhotoDialog(@NonNull Context context) {
        super(context, R.style.DefalutDialogStyle);

        Window dialogWindow = getWindow();
        if(dialogWindow != null){
            //设置弹出动画
            dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
            //设置dialog大小
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if(lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                lp.gravity = Gravity.BOTTOM;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_photo);

        tvBigPhoto = findViewById(R.id.tv_big_photo);
        tvTakePhoto = findViewById(R.id.tv_take_photo);
        tvSelectPhoto = findViewById(R.id.tv_select_photo);
        tvCancel = findViewById(R.id.tv_cancel);

        tvBigPhoto.setOnClickListener(mClick);
        tvTakePhoto.setOnClickListener(mClick);
        tvSelectPhoto.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);

        // Applies the flag stored by an earlier setCanEdit call. GONE is used rather than
        // INVISIBLE so the hidden rows take no space in the sheet.
        tvTakePhoto.setVisibility(mCanEdit ? View.VISIBLE : View.GONE);
        tvSelectPhoto.setVisibility(mCanEdit ? View.VISIBLE : View.GONE);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Before onCreate the views are null, so only the field is stored and onCreate attaches it
     * later. After onCreate, each view is updated directly.
     */
    public void setClick(View.OnClickListener mClick) {
        this.mClick = mClick;
        if(tvBigPhoto!=null) {
            tvBigPhoto.setOnClickListener(mClick);
        }

        if(tvTakePhoto!=null) {
            tvTakePhoto.setOnClickListener(this.mClick);
        }

        if(tvSelectPhoto!=null) {
            tvSelectPhoto.setOnClickListener(this.mClick);
        }

        if (tvCancel != null) {
            tvCancel.setOnClickListener(this.mClick);
        }
    }

    public void setCanEdit(boolean mCanEdit) {
        this.mCanEdit = mCanEdit;

        if(tvTakePhoto!=null) {
            tvTakePhoto.setVisibility(mCanEdit ? View.VISIBLE : View.GONE);
        }

        if(tvSelectPhoto!=null) {
            tvSelectPhoto.setVisibility(mCanEdit ? View.VISIBLE : View.GONE);
        }
    }
}
