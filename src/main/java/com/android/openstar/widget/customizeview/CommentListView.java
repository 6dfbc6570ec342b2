/*
 * Vertical LinearLayout that rebuilds one row per comment on each setDatas call. Each row is a
 * TextView holding a clickable name span, ": " and the decoded comment with links. A
 * CircleMovementMethod on that TextView handles taps on the spans. Rows whose member id equals the
 * logged-in user's id also get a delete label. Listener callbacks report the row index within the
 * last list passed in, or the commenter's member id.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.openstar.R;
import com.android.openstar.model.CircleBean;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.UrlUtils;
import com.android.openstar.widget.spannable.CircleMovementMethod;
import com.android.openstar.widget.spannable.SpannableClickable;

import java.util.List;

/**
 * 评论列表（关注的人的经验贴）：每行“名字: 内容”，名字可点，自己的评论可删除
 */
public class CommentListView extends LinearLayout {

    private OnItemClickListener onItemClickListener;
    private OnItemDeleteClickListener deleteClickListener;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDeleteClickListener(OnItemDeleteClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void setDatas(List<CircleBean.DataBeanX.DataBean.CommentsBean> datas) {
        // Old rows are dropped first so repeated calls do not stack; a null list throws.
        removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            addView(getView(i, datas.get(i)), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View getView(final int position, final CircleBean.DataBeanX.DataBean.CommentsBean data) {
        Context context = getContext();
        int itemColor = ContextCompat.getColor(context, R.color.praise_item_default);
        int selectorColor = ContextCompat.getColor(context, R.color.praise_item_selector_default);
        // Each row gets its own CircleMovementMethod, and that row's click listener reads its
        // isPassToTv state.
        final CircleMovementMethod circleMovementMethod = new CircleMovementMethod(selectorColor, selectorColor);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A missing member gives an empty name, so nothing is clickable, but the ": " prefix is
        // still added.
        String name = data.getMember() == null ? "" : data.getMember().getDisplayName();
        builder.append(name, new SpannableClickable(itemColor) {
            @Override
            public void onClick(View widget) {
                if (onItemClickListener != null) {
                    onItemClickListener.onMemberItemClick(data.getMember_id());
                }
            }
        }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(": ");
        // Content is URL-decoded first, then scanned for links; formatUrlString turns empty
        // content into an empty string.
        builder.append(UrlUtils.formatUrlString(StringUtils.utf8ToString(data.getContent())));

        LinearLayout itemView = new LinearLayout(context);
        TextView commentTv = new TextView(context);
        commentTv.setText(builder);
        commentTv.setMovementMethod(circleMovementMethod);
        commentTv.setOnClickListener(v -> {
            if (circleMovementMethod.isPassToTv() && onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
        // Weight 1 with zero width lets the comment fill whatever space the delete label leaves.
        itemView.addView(commentTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The saved member id defaults to an empty string, so when nobody is logged in a row shows
        // a delete label only if its comment id is also empty.
        if (PrefUtils.getMemberId().equals(data.getMember_id())) {
            TextView deleteTv = new TextView(context);
            deleteTv.setText("删除");
            deleteTv.setTextColor(itemColor);
            deleteTv.setOnClickListener(v -> {
                if (deleteClickListener != null) {
                    deleteClickListener.doDeleteClick(position);
                }
            });
            itemView.addView(deleteTv);
        }
        return itemView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onMemberItemClick(String memberId);
    }

    public interface OnItemDeleteClickListener {
        void doDeleteClick(int position);
    }
}
