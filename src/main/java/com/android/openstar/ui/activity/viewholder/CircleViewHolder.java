/*
 * Base holder for one post in the moments list. It looks up each shared view of the item once, in
 * the constructor, and exposes them as public fields for the adapter to fill on each bind. The
 * class is abstract, so only subclasses are created. Each holder also builds its own
 * SnsPopupWindow from the item's context.
 */
package com.android.openstar.ui.activity.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.widget.customizeview.CommentListView;
import com.android.openstar.widget.customizeview.PraiseListView;
import com.android.openstar.widget.customizeview.SnsPopupWindow;
import com.ccr.achenglibrary.photopicker.widget.CCRNinePhotoLayout;

/**
 * 动态（朋友圈）一条：头像、名字、内容、图片、点赞和评论
 */
public abstract class CircleViewHolder extends RecyclerView.ViewHolder {
    public ImageView headIv;
    public TextView nameTv;
    public TextView tv_address;
    public TextView contentTv;
    public TextView urlTipTv;
    public TextView timeTv;
    public TextView deleteBtn;
    public ImageView snsBtn;
    public View digCommentBody;
    public View digLine;
    public PraiseListView praiseListView;
    public CommentListView commentList;
    public CCRNinePhotoLayout ninePhotoLayout;
    public SnsPopupWindow snsPopupWindow;

    public CircleViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id that the inflated item layout lacks, and the
        // matching field then stays null.
        headIv = itemView.findViewById(R.id.headIv);
        nameTv = itemView.findViewById(R.id.nameTv);
        tv_address = itemView.findViewById(R.id.tv_address);
        contentTv = itemView.findViewById(R.id.contentTv);
        urlTipTv = itemView.findViewById(R.id.urlTipTv);
        timeTv = itemView.findViewById(R.id.timeTv);
        deleteBtn = itemView.findViewById(R.id.deleteBtn);
        snsBtn = itemView.findViewById(R.id.snsBtn);
        digCommentBody = itemView.findViewById(R.id.digCommentBody);
        // The field name and its layout id differ here: digLine is found by lin_dig.
        digLine = itemView.findViewById(R.id.lin_dig);
        praiseListView = itemView.findViewById(R.id.praiseListView);
        commentList = itemView.findViewById(R.id.comment_list);
        ninePhotoLayout = itemView.findViewById(R.id.moment_photos);
        // Created once per holder rather than per bind, so the same popup is reused when the
        // holder is recycled for another post.
        snsPopupWindow = new SnsPopupWindow(itemView.getContext());
    }
}
