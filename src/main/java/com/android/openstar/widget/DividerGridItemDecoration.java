/*
 * Sets the offsets of each grid item so columns stay equal in width while the gaps stay equal too.
 * Sizes are kept in dp and converted with the display density on every call, and the column is the
 * adapter position modulo the span count.
 */
package com.android.openstar.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表 (GridLayoutManager) 的间距，单位 dp：
 * drawMode 为 DRAW_MODE_INNER 时只在格子之间留间距，为 DRAW_MODE_ALL 时四周也留
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    public static final int DRAW_MODE_INNER = 1;
    public static final int DRAW_MODE_ALL = 2;

    private int mHorizontalSize = 5;
    private int mVerticalSize = 5;
    private int mDrawMode = DRAW_MODE_INNER;

    public DividerGridItemDecoration size(int horizontalSize, int verticalSize) {
        mHorizontalSize = horizontalSize;
        mVerticalSize = verticalSize;
        return this;
    }

    public DividerGridItemDecoration drawMode(int drawMode) {
        mDrawMode = drawMode;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = parent.getResources().getDisplayMetrics().density;
        int horizontal = (int) (mHorizontalSize * density);
        int vertical = (int) (mVerticalSize * density);
        // The layout manager must be a GridLayoutManager, or this cast fails.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        if (mDrawMode == DRAW_MODE_ALL) {
            // With 3 columns and 30px, column 0 gets left 30 and right 10, column 1 gets 20 and
            // 20, and column 2 gets 10 and 30, so both edges and every gap are 30px.
            outRect.left = horizontal - column * horizontal / spanCount;
            outRect.right = (column + 1) * horizontal / spanCount;
            outRect.top = position < spanCount ? vertical : 0;
            outRect.bottom = vertical;
        } else {
            // With 3 columns and 30px, column 0 gets left 0 and right 20, column 1 gets 10 and 10,
            // and column 2 gets 20 and 0, so each inner gap is 30px and the edges get none.
            outRect.left = column * horizontal / spanCount;
            outRect.right = horizontal - (column + 1) * horizontal / spanCount;
            // Only rows after the first get a top gap, and no bottom is set, so there is no outer
            // vertical space.
            outRect.top = position >= spanCount ? vertical : 0;
        }
    }
}
