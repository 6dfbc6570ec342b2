/*
 * Turns touches on a TextView's Spannable into ClickableSpan clicks. On down it finds the span
 * under the finger and tints that span's range with a BackgroundColorSpan. On up it clears the
 * tint and calls onClick only if the finger lifts over the same span; cancel only clears. When the
 * down misses every span, events are not consumed, and isPassToTv tells the TextView's owner to
 * handle the tap itself.
 */
package com.android.openstar.widget.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点击文字中的 ClickableSpan 时只响应该 span（按下时加背景色），
 * 点在别处时 isPassToTv() 为 true，交给 TextView 自己的点击事件
 */
public class CircleMovementMethod extends BaseMovementMethod {

    /**
     * 0 means no color, so a fully transparent color cannot be chosen for textViewBgColor.
     */
    private static final int NO_COLOR = 0;

    private final int clickableSpanBgColor;
    private final int textViewBgColor;
    /**
     * Starts true and is recomputed on every down event.
     */
    private boolean isPassToTv = true;
    private ClickableSpan mPressedSpan;
    /**
     * Kept so that exactly this span can be removed later.
     */
    private BackgroundColorSpan mBgSpan;

    public CircleMovementMethod(int clickableSpanBgColor) {
        this(clickableSpanBgColor, NO_COLOR);
    }

    /**
     * @param textViewBgColor 按在 span 之外时 TextView 的背景色
     */
    public CircleMovementMethod(int clickableSpanBgColor, int textViewBgColor) {
        this.clickableSpanBgColor = clickableSpanBgColor;
        this.textViewBgColor = textViewBgColor;
    }

    public boolean isPassToTv() {
        return isPassToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = findSpan(widget, buffer, event);
            isPassToTv = mPressedSpan == null;
            if (mPressedSpan != null) {
                mBgSpan = new BackgroundColorSpan(clickableSpanBgColor);
                // The tint covers the same range as the pressed span.
                buffer.setSpan(mBgSpan, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (textViewBgColor != NO_COLOR) {
                // Outside spans the whole TextView is tinted instead, but only when a color was
                // given.
                widget.setBackgroundColor(textViewBgColor);
            }
            // Returning false when no span was hit leaves the gesture to the TextView.
            return mPressedSpan != null;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The span is saved before clearPressed sets the field to null.
            ClickableSpan span = mPressedSpan;
            clearPressed(widget, buffer);
            // Sliding to a different span or off the text before lifting does not click anything.
            if (span != null && action == MotionEvent.ACTION_UP && span == findSpan(widget, buffer, event)) {
                span.onClick(widget);
                return true;
            }
            // Once a span was pressed, the up or cancel event is consumed even without a click.
            return span != null;
        }
        // Move events are consumed only while a span is pressed.
        return mPressedSpan != null;
    }

    private void clearPressed(TextView widget, Spannable buffer) {
        if (mBgSpan != null) {
            buffer.removeSpan(mBgSpan);
            mBgSpan = null;
        }
        if (textViewBgColor != NO_COLOR) {
            // The background is reset to 0, not to the view's earlier background.
            widget.setBackgroundColor(NO_COLOR);
        }
        mPressedSpan = null;
        Selection.removeSelection(buffer);
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Padding is subtracted and scroll added to turn view coordinates into layout coordinates.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // The layout is null before the text has been laid out, so no span can be found.
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal picks the nearest character, so a touch past the end of a line
        // maps to the line's last offset.
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        // If several spans overlap the offset, the first one returned by getSpans is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
