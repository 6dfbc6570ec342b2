/*
 * Stacks a content TextView above a toggle label in a vertical LinearLayout. isExpand drives
 * showExpand, which sets the content to at most MAX_LINES lines or no limit and switches the label
 * between its two texts. setText always returns to the collapsed state and hides the toggle. A
 * posted check then shows the toggle only when the laid-out text has more than MAX_LINES lines.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字：超过 MAX_LINES 行时折叠，下方显示“全文/收起”
 */
public class ExpandTextView extends LinearLayout {

    private static final int MAX_LINES = 6;

    private final TextView contentText;
    private final TextView textPlus;
    /**
     * False means collapsed; any new text resets it to false.
     */
    private boolean isExpand = false;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextColor(Color.parseColor("#333333"));
        // Lets links or clickable spans in the content react to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        textPlus = new TextView(context);
        textPlus.setTextColor(Color.parseColor("#00B7EE"));
        textPlus.setVisibility(GONE);
        // Each tap flips the state and applies it again; the toggle stays visible because the text
        // is unchanged.
        textPlus.setOnClickListener(v -> {
            isExpand = !isExpand;
            showExpand();
        });
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence content) {
        isExpand = false;
        contentText.setText(content);
        showExpand();
        // Hidden at once so that the previous text's toggle state does not show before the new
        // line count is known.
        textPlus.setVisibility(GONE);
        //排版后才知道行数
        contentText.post(() -> textPlus.setVisibility(contentText.getLineCount() > MAX_LINES ? VISIBLE : GONE));
    }

    private void showExpand() {
        contentText.setMaxLines(isExpand ? Integer.MAX_VALUE : MAX_LINES);
        textPlus.setText(isExpand ? "收起" : "全文");
    }

    /**
     * Callers can style this view directly; text set on it directly skips the collapse reset and
     * the line-count check.
     */
    public TextView getContentText() {
        return contentText;
    }
}
