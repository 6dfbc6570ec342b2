/*
 * Lists nearby places with a fixed extra row at the top. itemList always holds emtpyItem at index
 * 0, followed by the places given to updateList, so a clicked adapter position is one more than
 * the index in that list. Every row reports clicks through one shared listener that reads the
 * position stored in the row's tag.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.MapLocationItem;

import java.util.ArrayList;
import java.util.List;

public class NearbyBuildingAdapter extends RecyclerView.Adapter<NearbyBuildingAdapter.NearbyBuildingViewHodler> {

    private Context mContext;
    ArrayList<MapLocationItem> itemList = new ArrayList<>();
    /**
     * A single instance is put first by both the constructor and updateList; bindData shows it as
     * the fixed label row when its latitude is 0.
     */
    MapLocationItem emtpyItem = new MapLocationItem();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public NearbyBuildingAdapter(Context context) {
        this.mContext = context;
        itemList.add(emtpyItem);
    }

    /**
     * Rebuilds the list as emtpyItem plus nearbyList: for three places the size becomes 4, and
     * place k sits at position k + 1. It does not notify, so the caller must call a notify method
     * for the rows to redraw.
     */
    public void updateList(List<MapLocationItem> nearbyList) {
        itemList.clear();
        itemList.add(emtpyItem);
        itemList.addAll(nearbyList);

    }

    /**
     * Returns the live list with emtpyItem at index 0, so callers looking up a clicked position
     * use it directly without subtracting one.
     */
    public ArrayList<MapLocationItem> getItemList() {
        return itemList;
    }

    @NonNull
    @Override
    public NearbyBuildingViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NearbyBuildingViewHodler(LayoutInflater.from(mContext).inflate(R.layout.item_nearby_building, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NearbyBuildingViewHodler holder, int position) {
        if (itemList.size() <= position) return;
        MapLocationItem item = itemList.get(position);
        holder.bindData(item);
        // The tag lets the single mClick listener know which row was tapped; tapping the second
        // place reports 2.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((Integer) v.getTag());
            }
        }
    };

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class NearbyBuildingViewHodler extends RecyclerView.ViewHolder {
        MapLocationItem item;
        TextView tvTitle;
        TextView tvAddress;
        ImageView ivLocation;

        public NearbyBuildingViewHodler(View inflate) {
            super(inflate);
            ivLocation = inflate.findViewById(R.id.iv_location);
            tvTitle = inflate.findViewById(R.id.tv_title);
            tvAddress = inflate.findViewById(R.id.tv_address);
        }

        public void bindData(MapLocationItem item) {
            this.item = item;
            // A latitude of 0 selects the fixed label row. Both branches set every visibility
            // because a recycled holder keeps the state of the row it showed before.
            if (item.getLatitude() == 0) {
                tvTitle.setText("不显示位置");
                tvAddress.setVisibility(View.GONE);
                ivLocation.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                ivLocation.setVisibility(View.INVISIBLE);
                tvTitle.setText(item.getTitle());
                if (TextUtils.isEmpty(item.getAddress())) {
                    tvAddress.setVisibility(View.GONE);
                } else {
                    tvAddress.setVisibility(View.VISIBLE);
                    tvAddress.setText(item.getAddress());
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
