package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.SearchUnReadContentBean;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.UrlUtils;
import com.android.openstar.widget.imageloader.RoundImageView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ExperienceNewMessageAdapter extends RecyclerView.Adapter<ExperienceNewMessageAdapter.MyViewHolder> {
    private Context context;
    private SearchUnReadContentBean searchUnReadContentBean;

    public ExperienceNewMessageAdapter(Context context, SearchUnReadContentBean searchUnReadContentBean) {
        this.context = context;
        this.searchUnReadContentBean = searchUnReadContentBean;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message_from_other, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SearchUnReadContentBean.DataBean.ListBean list = searchUnReadContentBean.getData().getList().get(position);
        boolean isComment = ("COMMENT").equals(list.getType());
        SearchUnReadContentBean.DataBean.ListBean.CommentsBean comments = list.getComments();
        SearchUnReadContentBean.DataBean.ListBean.ThumbsBean thumbs = list.getThumbs();
        SearchUnReadContentBean.DataBean.ListBean.ExperienceBean experience = list.getExperience();
        String profile = isComment ? comments.getMember().getAvatar() : thumbs.getMember().getAvatar();
        String name = isComment ? comments.getMember().getDisplayName() : thumbs.getMember().getDisplayName();
        String mContent = isComment ? comments.getContent() : "";
        List<SearchUnReadContentBean.DataBean.ListBean.ExperienceBean.PhotosBean> mPhotos = experience.getPhotos();
        String time = isComment ? Integer.parseInt(comments.getCreate_time().substring(5, 7)) + "月" + comments.getCreate_time().substring(8, 10) + "日" + comments.getCreate_time().substring(11, 16) :
                Integer.parseInt(thumbs.getCreate_time().substring(5, 7)) + "月" + thumbs.getCreate_time().substring(8, 10) + "日" + thumbs.getCreate_time().substring(11, 16);
        GlideApp.with(context).load(profile).placeholder(R.drawable.tagcloudiv).error(R.drawable.tagcloudiv).dontAnimate().into(holder.civIcon);
        if (isComment) {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.ivPraise.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.GONE);
            holder.ivPraise.setVisibility(View.VISIBLE);
        }
        String s = StringUtils.utf8ToString(mContent);
        holder.tvContent.setText(UrlUtils.formatUrlString(s));
        holder.tvTime.setText(time);
        holder.tvName.setText(name);
        if (mPhotos.size() > 0) {
            holder.tvResource.setVisibility(View.GONE);
            holder.rivIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(mPhotos.get(0).getUrl()).into(holder.rivIcon);
        } else {
            String c = "";
            if (experience.getContent() != null) {
                c = experience.getContent();
            }
            holder.rivIcon.setVisibility(View.GONE);
            holder.tvResource.setVisibility(View.VISIBLE);
            String v2 = StringUtils.utf8ToString(c);
            holder.tvResource.setText(UrlUtils.formatUrlString(v2));
        }
    }

    @Override
    public int getItemCount() {
        return searchUnReadContentBean.getData().getList().size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civIcon;
        RoundImageView rivIcon;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
        TextView tvResource;
        ImageView ivPraise;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_message_name);
            tvContent = itemView.findViewById(R.id.tv_message_content);
            tvTime = itemView.findViewById(R.id.tv_message_time);
            tvResource = itemView.findViewById(R.id.tv_message_source);
            civIcon = itemView.findViewById(R.id.civ_message);
            rivIcon = itemView.findViewById(R.id.riv_message_pic);
            ivPraise = itemView.findViewById(R.id.iv_message_praise);
        }
    }
}
