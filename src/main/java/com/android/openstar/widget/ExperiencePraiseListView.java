/*
 * Shows a list of praise entries as one line of text: a like icon, then each member's display name
 * separated by commas, with every name clickable. setDatas stores the list and calls
 * notifyDataSetChanged, which rebuilds the whole text from setImageSpan and setClickableSpan. A
 * click on a name reports that entry's index in the list to the registered OnItemClickListener.
 * Name and pressed colors come from styled attributes.
 */
package com.android.openstar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.openstar.R;
import com.android.openstar.model.ExperienceThumbInfo;
import com.android.openstar.widget.spannable.CircleMovementMethod;
import com.android.openstar.widget.spannable.SpannableClickable;

import java.util.List;

/**
 * Description:点赞
 */
public class ExperiencePraiseListView extends AppCompatTextView {
    private OnItemClickListener onItemClickListener;
    private int itemColor;
    private int itemSelectorColor;
    private List<ExperienceThumbInfo> datas;

    private SpannableString subjectSpanText;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * This constructor does not call initAttrs, so both colors stay 0.
     */
    public ExperiencePraiseListView(Context context) {
        super(context);
    }

    public ExperiencePraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public ExperiencePraiseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.PraiseListView, 0, 0);
        try {
            // Index 0 is the name color and index 1 the pressed color of the PraiseListView
            // styleable; resource colors are used when the attribute is absent.
            itemColor = ta.getColor(0,
                    getResources().getColor(R.color.like_comment));
            itemSelectorColor = ta
                    .getColor(1,
                            getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            ta.recycle();
        }
    }


    public List<ExperienceThumbInfo> getDatas() {
        return datas;
    }

    public void setDatas(List<ExperienceThumbInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Starts from an empty builder each time, so a null or empty list clears the text and shows no
     * icon.
     */
    public void notifyDataSetChanged() {
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        if (datas != null && datas.size() > 0) {
            spanText.append(setImageSpan());
            for (int i = 0; i < datas.size(); i++) {
                ExperienceThumbInfo data = datas.get(i);
                if (data != null) {
                    // An entry with an empty name adds no text but still gets its separator, so
                    // names A, "", C give icon, "A, , C".
                    if (!TextUtils.isEmpty(data.getMember().getDisplayName())) {
                        spanText.append(setClickableSpan(data.getMember().getDisplayName(), i));
                    }
                    // The separator depends on the index, not on whether a name was added, so the
                    // last entry never gets one.
                    if (i != datas.size() - 1) {
                        spanText.append(", ");
                    }
                }
            }
        }
        setText(spanText);
        // A movement method is needed for the clickable spans to receive touches; it is given the
        // pressed color.
        setMovementMethod(new CircleMovementMethod(itemSelectorColor));
    }

    private SpannableString setImageSpan() {
        // Two spaces: the image replaces the first, and the second keeps it apart from the first
        // name.
        SpannableString mSpannableString = new SpannableString("  ");
        ImageSpan span = new ImageSpan(getContext(), R.drawable.ic_like, ImageSpan.ALIGN_BASELINE);
        mSpannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannableString;
    }

    private SpannableString setClickableSpan(String str, final int position) {
        if (!TextUtils.isEmpty(str)) {
            // The span is kept in a field; notifyDataSetChanged only calls this with non-empty
            // names, so a new span is always built.
            subjectSpanText = new SpannableString(str);
            subjectSpanText.setSpan(
                    new SpannableClickable(itemColor) {

                        @Override
                        public void onClick(View widget) {
                            if (onItemClickListener != null) {
                                // position is the index captured when the text was built, so it
                                // matches the list as it was at that time.
                                onItemClickListener.onClick(position);
                            }
                        }
                    }, 0, subjectSpanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return subjectSpanText;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

}
