/*
 * Popup offering chat, like, comment and report actions, sized to its measured content and placed
 * to the left of an anchor view. setShowChat sets whether the chat button is shown, and the choice
 * is applied on the next showPopupWindow, which also toggles the popup: a call while it is showing
 * dismisses it.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.openstar.R;

/**
 * Description:点赞评论弹窗
 */

public class ExperiencePopupWindow extends PopupWindow {

    private View ivChat, ivLike, ivComment;
    private TextView tvReport;

    private boolean showChat = true;

    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];

    public ExperiencePopupWindow(Context context) {
        View view = View.inflate(context, R.layout.social_sns_popupwindow, null);
        ivChat = view.findViewById(R.id.chatBtn);
        ivLike = view.findViewById(R.id.digBtn);
        ivComment = view.findViewById(R.id.commentBtn);
        tvReport = (TextView) view.findViewById(R.id.reportBtn);

        setContentView(view);

        // size the popup to the measured content
        view.measure(0,0);
        this.setWidth(view.getMeasuredWidth());
        this.setHeight(view.getMeasuredHeight());

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A transparent background lets the outside-touchable setting dismiss the popup on outside
        // taps.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.social_pop_anim);

    }

    public ExperiencePopupWindow setShowChat(boolean showChat) {
        this.showChat = showChat;
        return this;
    }

    /**
     * One listener serves all four buttons, so it must tell them apart by view id.
     */
    public void setClickListener(View.OnClickListener listener) {
        ivChat.setOnClickListener(listener);
        ivLike.setOnClickListener(listener);
        ivComment.setOnClickListener(listener);
        tvReport.setOnClickListener(listener);
    }

    public void showPopupWindow(View v) {
        if (showChat) {
            ivChat.setVisibility(View.VISIBLE);
        } else {
            ivChat.setVisibility(View.GONE);
        }
        v.getLocationOnScreen(mLocation);
        update();
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1] + v.getHeight());
        if (!isShowing()) {
            // The right edge lines up with the anchor's left edge and the two are centered
            // vertically: for an anchor at (500, 300) with height 40 and a 200×60 popup, it is
            // shown at (300, 290).
            showAtLocation(v, Gravity.NO_GRAVITY, mLocation[0] - getWidth(), mLocation[1] - (getHeight() - v.getHeight()) / 2);
        } else {
            dismiss();
        }
    }
}
