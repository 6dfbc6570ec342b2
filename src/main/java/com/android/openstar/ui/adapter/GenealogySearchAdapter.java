/*
 * Shows member search results in a RecyclerView, each row with avatar, display name and call text
 * from a FamilyBean. Rows share one click listener: onBindViewHolder stores the row position as
 * the view's tag, and the listener unboxes that tag and passes it to the IOnListClickListener set
 * through setListClick, if any.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.widget.familytree.FamilyBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 家谱成员搜索结果
 */
public class GenealogySearchAdapter extends RecyclerView.Adapter<GenealogySearchAdapter.MyViewHolder> {
    private Context mContext;
    private List<FamilyBean> mDatas;
    private IOnListClickListener mListClick;

    /**
     * Created once and shared by every row; the cast assumes onBindViewHolder has already set an
     * Integer tag on the clicked view.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps before setListClick is called are ignored.
            if (mListClick != null) {
                int tag = (int) view.getTag();
                mListClick.onItemClick(tag);
            }
        }
    };

    public GenealogySearchAdapter(Context context, List<FamilyBean> data) {
        mContext = context;
        mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_genealogy_search, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The list is read by reference, so it must not change without a matching notify call on
        // this adapter.
        FamilyBean family = mDatas.get(position);

        holder.tvName.setText(family.getDisplayName());
        holder.tvCall.setText(family.getCall());
        // Glide loads the avatar asynchronously; the same drawable stands in while loading and on
        // error, dontAnimate shows the result without a transition, and centerCrop fills the round
        // view.
        GlideApp.with(mContext).load(family.getAvatar())
                .placeholder(R.drawable.tagcloudiv)
                .error(R.drawable.tagcloudiv)
                .dontAnimate()
                .centerCrop()
                .into(holder.ivAvatar);

        // Position at bind time; the click callback receives this index, not the FamilyBean
        // itself.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Can be set or replaced at any time, since the shared listener reads the field on each click.
     */
    public void setListClick(IOnListClickListener click) {
        this.mListClick = click;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvCall;

        public MyViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvCall = view.findViewById(R.id.tv_call);
        }
    }
}
