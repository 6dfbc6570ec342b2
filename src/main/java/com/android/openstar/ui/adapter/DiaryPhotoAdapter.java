/*
 * Shows uploaded diary photos in a RecyclerView, loading each item's URL with Glide and reporting
 * taps by position. A bind starts a load only when the URL is non-empty. One shared click listener
 * reads the position back from the row's tag and passes it to the registered IOnListClickListener.
 * The list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.utils.GlideApp;

import java.util.List;

public class DiaryPhotoAdapter extends RecyclerView.Adapter<DiaryPhotoAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<UploadInfo> mDatas;
    //点击回调
    private IOnListClickListener mListClick;

    public DiaryPhotoAdapter(Context context, List<UploadInfo> datas ) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_diary_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        String photo = mDatas.get(position).getUrl();
        // A null or empty URL skips the load entirely, so no placeholder is applied and the
        // ImageView keeps whatever it already held.
        if (photo != null && !TextUtils.isEmpty(photo)){
            // bg_unknown shows while loading and on failure; centerCrop fills the cell, and
            // dontAnimate turns off Glide's transition.
            GlideApp.with(mContext).load(photo)
                    .error(R.drawable.bg_unknown)
                    .placeholder(R.drawable.bg_unknown)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.photoIv);//显示图片
        }

        // The position is tagged again on each bind, which keeps it current when RecyclerView
        // reuses this view for another row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                // The tag is cast back to int, so it must be the Integer set in onBindViewHolder.
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            photoIv = (ImageView) itemView.findViewById(R.id.iv_diary_photo);
        }
    }
}
