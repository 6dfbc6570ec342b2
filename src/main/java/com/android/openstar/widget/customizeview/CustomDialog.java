/*
 * Builds the capacity dialog in code on each call: a vertical white panel, padded by 20 dp, with a
 * 0-100 horizontal progress bar, centred text, an optional percentage line and a clickable text
 * button. The dialog is not dismissed here. The button passes it to the listener, which decides
 * whether to close it, and a null listener throws when the button is tapped.
 */
package com.android.openstar.widget.customizeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 空间容量弹窗：进度条、说明文字、百分比和一个按钮
 */
public class CustomDialog {

    /**
     * @param progress 已用百分比 (0-100)
     * @param percent  百分比文字，为 null 时不显示
     */
    public static void ShowSuccessDialog(Context context, float progress, String content, String percent,
                                         String buttonText, OnButtonClickListener listener) {
        final Dialog dialog = new Dialog(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The float is rounded to the nearest whole percent, e.g. 42.6 shows as 43; ProgressBar
        // clamps values outside 0-100.
        progressBar.setProgress(Math.round(progress));
        layout.addView(progressBar);

        TextView tvContent = new TextView(context);
        tvContent.setText(content);
        tvContent.setGravity(Gravity.CENTER);
        // Half the padding, 10 dp, separates the text from the progress bar.
        tvContent.setPadding(0, padding / 2, 0, 0);
        layout.addView(tvContent);

        if (percent != null) {
            TextView tvPercent = new TextView(context);
            tvPercent.setText(percent);
            tvPercent.setGravity(Gravity.CENTER);
            layout.addView(tvPercent);
        }

        TextView tvButton = new TextView(context);
        tvButton.setText(buttonText);
        tvButton.setGravity(Gravity.CENTER);
        tvButton.setTextColor(Color.parseColor("#00B7EE"));
        tvButton.setPadding(0, padding, 0, 0);
        tvButton.setOnClickListener(v -> listener.onClick(dialog));
        layout.addView(tvButton);

        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves the white panel as the only visible
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public interface OnButtonClickListener {
        void onClick(Dialog dialog);
    }
}
