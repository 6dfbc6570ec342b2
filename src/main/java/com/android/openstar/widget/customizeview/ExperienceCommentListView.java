package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.model.ExperienceBean;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.UrlUtils;
import com.android.openstar.widget.spannable.CircleMovementMethod;
import com.android.openstar.widget.spannable.SpannableClickable;

import java.util.ArrayList;
import java.util.List;

public class ExperienceCommentListView extends LinearLayout {

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private int itemColor;
    private int itemSelectorColor;
    private List<ExperienceBean.DataBeanX.DataBean.CommentsBean> mDatas;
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

    public void setDatas(List<ExperienceBean.DataBeanX.DataBean.CommentsBean> mDatas) {
        if (mDatas != null) {
            this.mDatas = mDatas;
        } else {
            this.mDatas = new ArrayList<ExperienceBean.DataBeanX.DataBean.CommentsBean>();
        }
        notifyDataSetChanged();
    }

    public List<ExperienceBean.DataBeanX.DataBean.CommentsBean> getDatas() {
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
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = ta.getColor(0,
                    getResources().getColor(R.color.praise_item_default));
            itemSelectorColor = ta
                    .getColor(1,
                            getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            ta.recycle();
        }
    }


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
                addView(itemView, i, lp);
            } else {
                throw new NullPointerException(
                        "listview item layout is null, please check getView()...");
            }
        }
    }

    private View getView(final int position) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        View itemView = layoutInflater.inflate(R.layout.item_comment, null, false);
        final TextView commentTv = itemView.findViewById(R.id.commentTv);//评论
        final CircleMovementMethod circleMovementMethod = new CircleMovementMethod(itemSelectorColor, itemSelectorColor);
        final TextView deleteTv = itemView.findViewById(R.id.tv_delete);//删除按钮
        final ExperienceBean.DataBeanX.DataBean.CommentsBean data = mDatas.get(position);
        String commentUser = "";
        String replyUser = "";
        ExperienceBean.DataBeanX.DataBean.CommentsBean.MemberBeanX memberBean = data.getMember();
        if (memberBean != null) {
            commentUser = commentUser + memberBean.getDisplayName();
        }
        if (data.getMember_id().equals(PrefUtils.get("uid", ""))) {
            deleteTv.setVisibility(VISIBLE);
        } else {
            deleteTv.setVisibility(INVISIBLE);
        }
        String id = data.getId();

        if (data.getComment_id() != null && data.getComment() != null) {
            if (!data.getComment_id().equals("0") && !data.getComment_id().equals("")) {
                ExperienceBean.DataBeanX.DataBean.CommentsBean.CommentBean commentBean = data.getComment();
                if (commentBean != null) {
                    ExperienceBean.DataBeanX.DataBean.CommentsBean.CommentBean.MemberBeanXX memberBean2 = commentBean.getMember();
                    if (memberBean2 != null) {
                        replyUser = replyUser + memberBean2.getDisplayName();
                    }
                }

            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (data.getComment_id() != null && data.getComment() != null) {
            if (!data.getComment_id().equals("0") && !data.getComment_id().equals("")) {
                builder.append(setColorSpan(commentUser));
                builder.append(" 回复 ");
                builder.append(setColorSpan(replyUser));
            } else {
                builder.append(setColorSpan(commentUser));
            }
        } else {
            builder.append(setColorSpan(commentUser));
        }

        builder.append(": ");
        builder.append(UrlUtils.formatUrlString(data.getContent()));

        commentTv.setText(builder);
        commentTv.setMovementMethod(circleMovementMethod);
        commentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    return true;
                } else {
                    return false;
                }
            }
        });
        deleteTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (circleMovementMethod.isPassToTv()) {
                    if (deleteClickListener != null) {
                        deleteClickListener.doDeleteClick(position);
                    }
                }
            }
        });
        return itemView;
    }

    private SpannableString setClickableSpan(String str, String memberid) {
        SpannableString spanableInfo = new SpannableString(str);
        spanableInfo.setSpan(
                new SpannableClickable(itemColor) {
                    @Override
                    public void onClick(View widget) {
                    }
                }, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    private SpannableString setColorSpan(String str) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#00B7EE"));
        SpannableString s = new SpannableString(str);
        s.setSpan(colorSpan, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    public interface OnItemDeleteClickListener {
        void doDeleteClick(int deletePosition);
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
