/*
 * Renders a list of comments as a vertical stack of inflated rows, each showing a clickable author
 * name, an optional clickable reply target, and the comment text. setDatas stores the list and
 * calls notifyDataSetChanged, which clears all children and builds one row per entry through
 * getView. Each row reports item clicks, long clicks, name clicks and delete taps to the listeners
 * held in the fields. Positions are fixed when a row is built, so the list must be rebuilt
 * whenever the data changes. Name colors come from the PraiseListView styleable attributes read at
 * construction.
 */
package com.android.openstar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.model.ExperienceCommentInfo;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.UrlUtils;
import com.android.openstar.widget.spannable.CircleMovementMethod;
import com.android.openstar.widget.spannable.SpannableClickable;

import java.util.ArrayList;
import java.util.List;

public class ExperienceCommentListView extends LinearLayout {

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Color of the clickable name spans; it stays 0 when the one-argument constructor is used,
     * because only the attribute constructors call initAttrs.
     */
    private int itemColor;
    /**
     * Passed to CircleMovementMethod for both of its color arguments while a name is being
     * pressed.
     */
    private int itemSelectorColor;
    private List<ExperienceCommentInfo> mDatas;
    private LayoutInflater layoutInflater;
    private OnItemDeleteClickListener deleteClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * A null list becomes an empty list, so later getDatas callers get a list rather than null,
     * and the view ends up with no rows.
     */
    public void setDatas(List<ExperienceCommentInfo> mDatas) {
        if (mDatas != null) {
            this.mDatas = mDatas;
        } else {
            this.mDatas = new ArrayList<ExperienceCommentInfo>();
        }
        notifyDataSetChanged();
    }

    public List<ExperienceCommentInfo> getDatas() {
        return mDatas;
    }

    public ExperienceCommentListView(Context context) {
        super(context);
    }

    public ExperienceCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public ExperienceCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    protected void initAttrs(AttributeSet attrs) {
        // Index 0 of the styleable holds the item color and index 1 the selector color; each falls
        // back to a color resource when unset.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = ta.getColor(0,
                    getResources().getColor(R.color.praise_item_default));
            itemSelectorColor = ta
                    .getColor(1,
                            getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            // The TypedArray is recycled in finally so it is returned even if reading a color
            // throws.
            ta.recycle();
        }
    }


    /**
     * Rebuilds every row from scratch rather than reusing views, so the cost grows with the list
     * size on each call.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < mDatas.size(); i++) {
            View itemView = getView(i);
            if (itemView != null) {
                // Inserting at index i keeps the child order the same as the data order.
                addView(itemView, i, lp);
            } else {
                throw new NullPointerException(
                        "listview item layout is null, please check getView()...");
            }
        }
    }

    /**
     * Creates a new movement method for each row so that each row's click handlers check only that
     * row's touch state.
     */
    private View getView(final int position) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        View itemView = layoutInflater.inflate(R.layout.item_comment, null, false);
        final TextView commentTv = itemView.findViewById(R.id.commentTv);//评论
        final CircleMovementMethod circleMovementMethod = new CircleMovementMethod(itemSelectorColor, itemSelectorColor);
        final TextView deleteTv = itemView.findViewById(R.id.tv_delete);//删除按钮
        final ExperienceCommentInfo data = mDatas.get(position);
        String commentUser = "";
        String replyUser = "";
        String replyMemberId = "";
        if (data.getMember() != null) {
            commentUser = commentUser + data.getMember().getDisplayName();
        }
        // The delete button appears only when the comment's member id matches the stored "uid"
        // preference; INVISIBLE still keeps its space in the layout.
        if (data.getMember_id().equals(PrefUtils.get("uid", ""))) {
            deleteTv.setVisibility(VISIBLE);
        } else {
            deleteTv.setVisibility(INVISIBLE);
        }
        String id = data.getId();

        if (data.getComment_id() != null && data.getComment() != null) {
            // A comment is a reply only when comment_id is neither "0" nor empty and the
            // replied-to comment is present; otherwise only the author is shown.
            if (!data.getComment_id().equals("0") && !data.getComment_id().equals("")) {
                if (data.getComment().getMember() != null) {
                    replyUser = replyUser + data.getComment().getMember().getDisplayName();
                    replyMemberId = data.getComment().getMember().getId();
                }

            }
        }

        // For a reply from A to B with content "hi", the text becomes "A 回复 B: hi", where A and B
        // are separate clickable spans carrying their own member ids.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (data.getComment_id() != null && data.getComment() != null) {
            if (!data.getComment_id().equals("0") && !data.getComment_id().equals("")) {
                builder.append(setClickableSpan(commentUser, data.getMember_id()));
                builder.append(" 回复 ");
                builder.append(setClickableSpan(replyUser, replyMemberId));
            } else {
                builder.append(setClickableSpan(commentUser, data.getMember_id()));
            }
        } else {
            builder.append(setClickableSpan(commentUser, data.getMember_id()));
        }

        builder.append(": ");
        // The content is converted with utf8ToString and then passed through formatUrlString
        // before it is appended after the colon.
        builder.append(UrlUtils.formatUrlString(StringUtils.utf8ToString(data.getContent())));

        commentTv.setText(builder);
        commentTv.setMovementMethod(circleMovementMethod);
        commentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPassToTv tells whether the touch missed every name span, so a tap on a name
                // fires only onMemberItemClick and not also onItemClick.
                if (circleMovementMethod.isPassToTv()) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            }
        });
        commentTv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (circleMovementMethod.isPassToTv()) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(position);
                    }
                    // Returning false when a span was hit leaves the long press unconsumed, so no
                    // long-click handling runs for name taps.
                    return true;
                } else {
                    return false;
                }
            }
        });
        deleteTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.doDeleteClick(position);
                }
            }
        });
        return itemView;
    }

    /**
     * Wraps the whole string in one clickable span that reports the given member id; an empty name
     * yields a span of zero length.
     */
    private SpannableString setClickableSpan(String str, final String memberid) {
        SpannableString spanableInfo = new SpannableString(str);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended right after the name, such as " 回复 " or ":
        // ", out of the span.
        spanableInfo.setSpan(
                new SpannableClickable(itemColor) {
                    @Override
                    public void onClick(View widget) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onMemberItemClick(memberid);
                        }
                    }
                }, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    public interface OnItemDeleteClickListener {
        void doDeleteClick(int deletePosition);
    }


    public interface OnItemClickListener {
        void onItemClick(int position);

        void onMemberItemClick(String memberId);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
