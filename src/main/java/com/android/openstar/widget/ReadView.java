/*
 * TextView that can cut its own text down to one page, plus a callback interface through which the
 * genealogy text fragment triggers that cut. resize lays the text out again at the content width
 * with the same paint and spacing, so the view must already be measured.
 */
package com.android.openstar.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.openstar.ui.fragment.genealogy.GenealogyTextContentFragment;

/**
 * 分页文字：resize() 把文字截成本控件高度放得下的一页
 */
public class ReadView extends AppCompatTextView {

    public ReadView(Context context) {
        super(context);
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 只留下一页放得下的文字，至少留一行
     */
    public void resize() {
        CharSequence text = getText();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || text.length() == 0) {
            return;
        }
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int line = layout.getLineForVertical(height);
        if (line > 0 && layout.getLineBottom(line) > height) {
            line--;
        }
        setText(text.subSequence(0, layout.getLineEnd(line)));
    }

    /**
     * 分页时机的回调：页面布局好之后（GenealogyTextContentFragment.textSplit）调用 onSplit
     */
    public interface OnSplit extends GenealogyTextContentFragment.OnTextSplit {
        void onSplit(ReadView view);

        @Override
        default void textSplit(ReadView view) {
            onSplit(view);
        }
    }
}
