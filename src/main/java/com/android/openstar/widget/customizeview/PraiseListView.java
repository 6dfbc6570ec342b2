/*
 * Builds one Spannable for a TextView: a like icon drawn over a single space, a space, then each
 * member's display name as a clickable span, with ", " between names. A tap on a name reports that
 * name's index in the given list through OnItemClickListener. CircleMovementMethod turns touches
 * into span clicks and tints the name under the finger while it is pressed. Each setDatas call
 * replaces both the text and the movement method.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.android.openstar.R;
import com.android.openstar.model.CircleBean;
import com.android.openstar.widget.spannable.CircleMovementMethod;
import com.android.openstar.widget.spannable.SpannableClickable;

import java.util.List;

/**
 * Description:点赞列表（关注的人的经验贴），点赞图标后是可点击的名字
 */
public class PraiseListView extends AppCompatTextView {

    /**
     * Read when a name is tapped, not when the text is built, so it can be set before or after
     * setDatas.
     */
    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        super(context);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<CircleBean.DataBeanX.DataBean.Thumbs> datas) {
        int itemColor = ContextCompat.getColor(getContext(), R.color.like_comment);
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        // The ImageSpan replaces the single space with the like icon, aligned to the text
        // baseline.
        spanText.append(" ", new ImageSpan(getContext(), R.drawable.ic_like, ImageSpan.ALIGN_BASELINE),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.append(" ");
        for (int i = 0; i < datas.size(); i++) {
            // The loop index is copied to a final local because the span's onClick runs long after
            // the loop ends.
            final int position = i;
            CircleBean.DataBeanX.DataBean.Thumbs data = datas.get(i);
            // A thumb with no member still gets an entry at its index, so reported positions
            // always match indexes into datas.
            spanText.append(data.getMember() == null ? "" : data.getMember().getDisplayName(), new SpannableClickable(itemColor) {
                @Override
                public void onClick(View widget) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position);
                    }
                }
            }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // No comma follows the last name; an empty list leaves only the icon and a trailing
            // space.
            if (i != datas.size() - 1) {
                spanText.append(", ");
            }
        }
        setText(spanText);
        // The constructor argument is the highlight color for a pressed name.
        setMovementMethod(new CircleMovementMethod(ContextCompat.getColor(getContext(), R.color.praise_item_selector_default)));
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
