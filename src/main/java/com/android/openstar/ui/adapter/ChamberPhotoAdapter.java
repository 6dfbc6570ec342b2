/*
 * Shows photo items in a RecyclerView, loading each from its URL with Glide and drawing a
 * selection marker per item. onBindViewHolder reads the item's URL and its choosing flag. The
 * adapter-wide select-mode flag decides whether any marker is visible. Taps go through one shared
 * listener, which reads the position stored in the row's tag and passes it to the registered
 * IOnListClickListener. The list is held by reference, so a caller that changes it or switches
 * select mode must notify the adapter before the change shows.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChamberPhotoBean;
import com.android.openstar.utils.GlideApp;

import java.util.List;

public class ChamberPhotoAdapter extends RecyclerView.Adapter<ChamberPhotoAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChamberPhotoBean.DataBean> mDatas;
    /**
     * Adapter-wide switch; while false, every marker is hidden whatever each item's own choosing
     * flag says.
     */
    private boolean mIsSelectMode = false; // 默认不是选择模式
    //点击回调
    private IOnListClickListener mListClick;
    private String memberId;
    public ChamberPhotoAdapter(Context context, List<ChamberPhotoBean.DataBean> datas ) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_album_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ChamberPhotoBean.DataBean item = mDatas.get(position);
        String photo = item.getUrl();

        boolean selected = item.isChoosing();

        // bg_unknown shows both while loading and when the load fails; dontAnimate turns off
        // Glide's transition, so a rebound cell swaps images directly.
        GlideApp.with(mContext).load(photo)
                .error(R.drawable.bg_unknown)
                .placeholder(R.drawable.bg_unknown)
                .centerCrop()
                .dontAnimate()
                .into(holder.photoIv);

        if (mIsSelectMode) {
            holder.photoSelect.setVisibility(View.VISIBLE);
        } else {
            holder.photoSelect.setVisibility(View.GONE);
        }
        // The marker image is set even while hidden, so it is already right when select mode is
        // turned on and the rows rebind.
        holder.photoSelect.setBackgroundResource(selected ? R.drawable.selected_photo
                : R.drawable.unselcet_circle);

        // mClick reads the position stored here and casts it back to int, so this tag must stay an
        // Integer and reflects the row's position at its last bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setIsSelectMode(boolean isSelect) {
        mIsSelectMode = isSelect;
    }

    public boolean getIsSelectMode() {
        return mIsSelectMode;
    }

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoIv;
        private ImageView photoSelect;

        public MyViewHolder(View itemView) {
            super(itemView);

            photoIv = (ImageView) itemView.findViewById(R.id.iv_chamber_photo);
            photoSelect = (ImageView) itemView.findViewById(R.id.iv_photo_unselecet);
        }
    }
}
