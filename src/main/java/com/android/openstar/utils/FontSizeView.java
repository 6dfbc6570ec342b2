/*
 * Draws a horizontal track with STEP_COUNT evenly spaced ticks and a round thumb, and lets the
 * user drag or tap to choose a step. During a drag the thumb follows the finger through mDragX; on
 * release the position is rounded to the nearest tick and, if it differs from mPosition,
 * setDefaultPosition stores it, notifies the listener and redraws. stepX is the single mapping
 * from step to x used by both drawing and touch handling, so the two agree.
 */
package com.android.openstar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字体大小滑块：一条横线上有几档刻度，拖动或点击圆点选择档位，松手时停在最近的档位
 */
public class FontSizeView extends View {

    //档位数：标准、大、较大、特大……
    private static final int STEP_COUNT = 6;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in px (12dp); it also insets the track ends so the whole thumb fits at the
     * first and last ticks, and sets the default height.
     */
    private final float mThumbRadius;
    /**
     * Selected step, kept within 0 to STEP_COUNT - 1 by setDefaultPosition.
     */
    private int mPosition = 0;
    //拖动中圆点的横坐标，-1 表示没有拖动
    private float mDragX = -1;
    private OnChangeCallbackListener mListener;

    public FontSizeView(Context context) {
        this(context, null);
    }

    public FontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mLinePaint.setColor(Color.parseColor("#BBBBBB"));
        mLinePaint.setStrokeWidth(density);
        mThumbPaint.setColor(Color.WHITE);
        // Gives the white thumb a gray shadow blurred by 2dp and shifted 1dp down.
        mThumbPaint.setShadowLayer(2 * density, 0, density, Color.GRAY);
    }

    public void setChangeCallbackListener(OnChangeCallbackListener listener) {
        mListener = listener;
    }

    /**
     * 设置当前档位并回调
     */
    public void setDefaultPosition(int position) {
        // Out-of-range input is clamped: -3 becomes 0 and 9 becomes 5. The listener fires even
        // when the step is unchanged, unlike the touch path, which calls this only on a change.
        mPosition = Math.max(0, Math.min(STEP_COUNT - 1, position));
        if (mListener != null) {
            mListener.onChangeListener(mPosition);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width comes from the parent spec; height asks for four thumb radii (48dp), but
        // resolveSize lets an exact or smaller at-most spec win.
        int height = resolveSize((int) (mThumbRadius * 4), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Maps a step index to x between the padded, radius-inset ends. Example: width 500px, no
     * padding, density 2 so radius 24: start 24, length 452, and step 2 gives 24 + 452 * 2 / 5 =
     * 204.8. It depends on getWidth, so the values only fit the view after layout.
     */
    private float stepX(int step) {
        float start = getPaddingLeft() + mThumbRadius;
        float length = getWidth() - getPaddingRight() - mThumbRadius - start;
        return start + length * step / (STEP_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float tick = mThumbRadius / 2;
        // Track and ticks are drawn before the thumb so the circle paints over them; each tick
        // reaches half a radius above and below the center line.
        canvas.drawLine(stepX(0), centerY, stepX(STEP_COUNT - 1), centerY, mLinePaint);
        for (int i = 0; i < STEP_COUNT; i++) {
            canvas.drawLine(stepX(i), centerY - tick, stepX(i), centerY + tick, mLinePaint);
        }
        // While dragging, the thumb sits under the finger; otherwise it sits on the selected
        // step's tick.
        float thumbX = mDragX >= 0 ? mDragX : stepX(mPosition);
        canvas.drawCircle(thumbX, centerY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping the touch x to the track keeps the thumb between the end ticks and keeps the
        // rounded step on release within 0 to STEP_COUNT - 1.
        float x = Math.max(stepX(0), Math.min(stepX(STEP_COUNT - 1), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDragX = x;
                invalidate();
                // Returning true for DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the drag first makes the next draw place the thumb on a tick again.
                mDragX = -1;
                float stepWidth = (stepX(1) - stepX(0));
                // Rounds to the nearest tick: with the 90.4px spacing above, a release at x = 150
                // gives (150 - 24) / 90.4 = 1.39, so step 1. Zero spacing, as before layout, keeps
                // the current step.
                int position = stepWidth > 0 ? Math.round((x - stepX(0)) / stepWidth) : mPosition;
                if (position != mPosition) {
                    setDefaultPosition(position);
                } else {
                    // Same step, so only a redraw is needed to snap the thumb back from the drag
                    // position.
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnChangeCallbackListener {
        void onChangeListener(int position);
    }
}
