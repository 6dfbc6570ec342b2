/*
 * Shows up to MAX_SIZE picked feedback photos plus a trailing add-photo cell. getItemCount adds
 * one extra position while fewer than MAX_SIZE photos are held. bindItem draws a Glide-loaded
 * photo for positions inside the list and the upload icon for that extra position. Every cell
 * reports its position to the IOnListClickListener, so a position equal to the list size means the
 * add cell was tapped.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.utils.GlideApp;

import java.util.List;

public class MineFeedBackListAdapter extends RecyclerView.Adapter {
    /**
     * Once this many photos are held, the add cell is no longer counted.
     */
    public static final int MAX_SIZE = 3;
    private LayoutInflater mInflater;

    private List<UploadInfo> mDatas;
    private IOnListClickListener mListClick;
    private Context mContext;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public MineFeedBackListAdapter(Context context, List<UploadInfo> data) {
        mContext = context;
        mDatas = data;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_feedback_list, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        int size = mDatas.size();
        // Two photos give 3 cells, the last being the add cell; three photos give 3 cells and no
        // add cell; an empty list gives only the add cell.
        return size < MAX_SIZE ? size + 1 : size;
    }

    private void bindItem(BaseViewHolder holder, int position) {
        // Any position past the data is the single add cell, since getItemCount adds at most one.
        if (position < mDatas.size()) {
            String path = mDatas.get(position).getPath();
            GlideApp.with(mContext).load(path)
                    .placeholder(R.drawable.unknown)
                    .error(R.drawable.unknown)
                    .dontAnimate()
                    .into(holder.ivPhoto);
        } else {
            // Setting the icon directly also replaces a photo left in a recycled holder.
            holder.ivPhoto.setImageResource(R.drawable.experience_upload_photo3x);
        }

        // The tag is refreshed on every bind so the shared listener reports the holder's current
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener click) {
        this.mListClick = click;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        private BaseViewHolder(View view) {
            super(view);

            ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        }
    }
}
