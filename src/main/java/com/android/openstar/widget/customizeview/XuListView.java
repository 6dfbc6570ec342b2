/*
 * Turns a ListView into a wheel-style picker that is exactly mVisibleItemCount rows tall and snaps
 * to whole rows. onMeasure takes its row height from adapter item 0, so every row is assumed to be
 * that tall. When scrolling goes idle, alignSelection rounds to the nearest top row, clamps it so
 * the window stays full, and reports the row in the middle of the window.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 滚轮式选择列表：高度为 setVisibleItemCount 行，停止滚动时对齐到整行，
 * 中间一行为选中项，回调 OnSelectionChangeListener
 */
public class XuListView extends ListView {

    /**
     * An odd count gives one middle row; with 3 the middle is the top row plus 1.
     */
    private int mVisibleItemCount = 3;
    private OnSelectionChangeListener mListener;

    public XuListView(Context context) {
        this(context, null);
    }

    public XuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    alignSelection();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setVisibleItemCount(int count) {
        // requestLayout makes onMeasure recompute the fixed height with the new count.
        mVisibleItemCount = count;
        requestLayout();
    }

    public void setSelectionChangeLisenter(OnSelectionChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            // Item 0 is inflated afresh only to read its height; it is not attached to the list.
            View item = adapter.getView(0, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // For example, a 48 px row with a 1 px divider and 3 rows gives an exact height of 147
            // px.
            int height = (item.getMeasuredHeight() + getDividerHeight()) * mVisibleItemCount;
            // With no adapter or an empty one the spec is passed through unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 对齐到整行，并回调中间一行的位置
     */
    private void alignSelection() {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int position = getFirstVisiblePosition();
        // If more than half of the top row has scrolled off, snap to the next row; with a 48 px
        // row and top -30, the position moves up by one.
        if (-first.getTop() > first.getHeight() / 2) {
            position++;
        }
        // The clamp keeps the last rows from leaving empty space below; if there are fewer items
        // than visible rows, the upper bound goes negative and max() gives 0.
        position = Math.max(0, Math.min(position, getCount() - mVisibleItemCount));
        setSelectionFromTop(position, 0);
        if (mListener != null) {
            // The middle row is the top row plus half the window; top 4 with 3 rows reports 5.
            mListener.onSelectionChange(position + mVisibleItemCount / 2);
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChange(int position);
    }
}
