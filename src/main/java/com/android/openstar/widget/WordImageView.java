/*
 * An image view that draws its content description as 12sp black text centred over the image,
 * drawn after the image itself.
 */
package com.android.openstar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.openstar.R;

/**
 * 只凭图片示意的按钮：在图片中间写出它的文字（android:contentDescription）
 */
public class WordImageView extends AppCompatImageView {

    private static final float WORD_SIZE_SP = 12;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 文字基线相对视图中线的偏移，使文字上下居中
     */
    private final float mBaselineOffset;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.black));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, WORD_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // ascent is negative and descent positive, so this offset centres the glyph box on the
        // middle line. With ascent -11 and descent 3 the offset is 4, and the glyphs span from 7
        // above to 7 below the middle.
        mBaselineOffset = -(metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        // Nothing is drawn while no content description is set.
        if (word != null) {
            canvas.drawText(word.toString(), getWidth() / 2f, getHeight() / 2f + mBaselineOffset, mPaint);
        }
    }
}
