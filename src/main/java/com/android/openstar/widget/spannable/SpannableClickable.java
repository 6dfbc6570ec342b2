/*
 * Abstract clickable span that paints its text in the color given to the constructor and removes
 * the underline ClickableSpan draws by default; subclasses supply onClick.
 */
package com.android.openstar.widget.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字：指定颜色，无下划线，点击由子类 onClick 处理
 */
public abstract class SpannableClickable extends ClickableSpan {

    private final int textColor;

    public SpannableClickable(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}
