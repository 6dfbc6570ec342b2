/*
 * Draws a horizontal line under the items of a vertical list. getItemOffsets reserves the line
 * height below an item, and onDraw paints a rectangle into that gap. Both go through hasDivider,
 * so they agree on which items get a line. The size is in dp and rounded up to whole pixels, so a
 * 1 dp line is at least one pixel.
 */
package com.android.openstar.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表的分隔线：size 线高、paddingLeft 左缩进，单位 dp；默认最后一项下面不画
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private int mSize = 1;
    private int mPaddingLeft = 0;
    protected boolean mDrawLast = false;

    public DividerLinearItemDecoration() {
        mPaint.setColor(Color.parseColor("#EEEEEE"));
    }

    public DividerLinearItemDecoration color(int color) {
        mPaint.setColor(color);
        return this;
    }

    public DividerLinearItemDecoration size(int size) {
        mSize = size;
        return this;
    }

    public DividerLinearItemDecoration paddingLeft(int paddingLeft) {
        mPaddingLeft = paddingLeft;
        return this;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Without mDrawLast, the item at the last adapter position is skipped; a detached child
        // reports -1, which passes this check while the adapter is not empty.
        return mDrawLast || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            outRect.bottom = (int) Math.ceil(mSize * parent.getResources().getDisplayMetrics().density);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float density = parent.getResources().getDisplayMetrics().density;
        float left = parent.getPaddingLeft() + mPaddingLeft * density;
        float right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Adding translationY keeps the line under the item while it animates.
                float top = child.getBottom() + child.getTranslationY();
                c.drawRect(left, top, right, top + (float) Math.ceil(mSize * density), mPaint);
            }
        }
    }
}
