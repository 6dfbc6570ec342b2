/*
 * Popup for a message view with a copy action and an optional delete action, both of which dismiss
 * the popup. setParentView must be called with a non-null view before use: copy reads that view's
 * text, and delete gets that view's tag so the delete listener can read it from the clicked view.
 */
package com.android.openstar.widget.customizeview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.openstar.R;

public class MessagePopupWindow extends PopupWindow {

    private TextView tvCopy, tvDelete;
    private View vLine;
    private View parentView;

    public void setParentView(View parentView) {
        this.parentView = parentView;
        // The tag is copied onto the delete button because setOnDeleteListener passes the button,
        // not the parent, to the listener.
        tvDelete.setTag(parentView.getTag());
    }

    public MessagePopupWindow(final Context context, boolean selfVisible) {
        super(context);

        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_message_action, null, false);
        vLine = contentView.findViewById(R.id.v_line);
        tvCopy = contentView.findViewById(R.id.tv_copy);
        tvDelete = contentView.findViewById(R.id.tv_delete);

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying happens only for an AppCompatTextView parent; for any other view, or
                // none, the tap just closes the popup.
                if (parentView != null && parentView instanceof AppCompatTextView) {
                    //获取系统剪贴板
                    TextView tv = (TextView) parentView;
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                    ClipData clipData = ClipData.newPlainText("Label", tv.getText());
                    //把数据集设置（复制）到剪贴板
                    clipboard.setPrimaryClip(clipData);
                }
                dismiss();
            }
        });

        // When selfVisible is false, the divider and the delete button are forced visible;
        // otherwise they keep the visibility set in the layout.
        if (!selfVisible) {
            vLine.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
        }

        setContentView(contentView);
    }

    public void setOnDeleteListener(final View.OnClickListener onClickListener) {
        // The wrapper tolerates a null listener and always dismisses after the callback runs.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * GONE, not INVISIBLE, so a hidden delete button takes no space in the popup.
     */
    public void updateDeleteButtonVisibility(Boolean visible) {
        tvDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
