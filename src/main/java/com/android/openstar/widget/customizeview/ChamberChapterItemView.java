/*
 * Horizontal scroll view used as a swipe-to-reveal row. Scrolling stays off until
 * setCanScroll(true), and when the finger lifts the row snaps fully open or shut. The menu width
 * is the child's width minus this view's width, so the content part must be exactly as wide as the
 * view.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 左滑露出操作按钮（编辑、删除）的列表项：唯一的子布局里先是内容（屏幕宽），后面是按钮；
 * 松手时滑过一半按钮宽就展开，否则收回
 */
public class ChamberChapterItemView extends HorizontalScrollView {

    private boolean mCanScroll = false;

    public ChamberChapterItemView(Context context) {
        this(context, null);
    }

    public ChamberChapterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    /**
     * 收回按钮
     */
    public void reset() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            // Returning false passes touches to the parent, such as the list, while the row is
            // locked.
            return false;
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int menuWidth = getChildCount() > 0 ? getChildAt(0).getWidth() - getWidth() : 0;
            // With 160px of buttons, releasing at scrollX 81 opens the row to 160, while releasing
            // at 80 closes it to 0.
            smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
        }
        return handled;
    }
}
