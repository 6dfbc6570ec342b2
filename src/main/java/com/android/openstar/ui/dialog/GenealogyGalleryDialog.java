/*
 * Shows a full-width sheet anchored to the bottom of the screen, with seven photo options that all
 * report to one click listener, which tells them apart by view id. setClick stores the listener
 * and attaches it at once if the views already exist; otherwise onCreate attaches the stored one
 * when the dialog is first shown. Back presses and outside taps both close the sheet.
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
 * Description: 谱册照片
 */

public class GenealogyGalleryDialog extends AlertDialog {

    /**
     * Package-visible and shared by all seven options. It stays null until setClick runs.
     */
    View.OnClickListener onClickListener;
    TextView tv_delete;
    TextView tv_add;
    TextView tv_upload;
    TextView tv_desc;
    TextView tv_setting;
    TextView tv_cancel;
    TextView tv_view;

    public GenealogyGalleryDialog(@NonNull Context context) {
        super(context, R.style.DefalutDialogStyle);

        // Animation and size are set in the constructor, before the dialog is shown, so they
        // already apply on the first show.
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
        setContentView(R.layout.dialog_genealogy_gallery);

        tv_delete = findViewById(R.id.tv_delete);
        tv_add = findViewById(R.id.tv_add);
        tv_upload = findViewById(R.id.tv_upload);
        tv_desc = findViewById(R.id.tv_desc);
        tv_setting = findViewById(R.id.tv_setting);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_view = findViewById(R.id.tv_view);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Skipped when no listener has been set yet. The views then stay without one until a later
        // setClick call attaches it directly.
        if(onClickListener!=null){
            tv_delete.setOnClickListener(onClickListener);
            tv_add.setOnClickListener(onClickListener);
            tv_upload.setOnClickListener(onClickListener);
            tv_desc.setOnClickListener(onClickListener);
            tv_setting.setOnClickListener(onClickListener);
            tv_cancel.setOnClickListener(onClickListener);
            tv_view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Each view is checked separately because before onCreate all seven are still null, and
     * storing the field is then enough.
     */
    public void setClick(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        if(tv_delete!=null) tv_delete.setOnClickListener(onClickListener);
        if(tv_add!=null) tv_add.setOnClickListener(onClickListener);
        if(tv_upload!=null) tv_upload.setOnClickListener(onClickListener);
        if(tv_desc!=null) tv_desc.setOnClickListener(onClickListener);
        if(tv_setting!=null) tv_setting.setOnClickListener(onClickListener);
        if(tv_cancel!=null) tv_cancel.setOnClickListener(onClickListener);
        if(tv_view!=null) tv_view.setOnClickListener(onClickListener);
    }
}
