/*
 * Lists the entries of an album folder, whose items can be subfolders, files, videos or other
 * types. Each type picks its thumbnail, and videos also show a duration. Callers replace or append
 * items, switch edit mode on every item, then refresh the view themselves, since none of these
 * methods notifies RecyclerView. Row taps and edit-button taps are passed as positions to a
 * listener, which can map them back through getItem.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.AlibumItemBean;
import com.android.openstar.utils.VideoUtils;
import com.android.openstar.widget.imageloader.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChamberAlbumFolderAdapter extends RecyclerView.Adapter<ChamberAlbumFolderAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Owned by the adapter: updateDataList and addDataList copy elements in, so later changes to
     * the caller's list are not seen.
     */
    private ArrayList<AlibumItemBean> dataList = new ArrayList<>();

    private EditText etAlbumName;
    private boolean mIsOwner;
    /**
     * May be null, in which case row and edit taps do nothing.
     */
    private ChamberAlbumFolderAdapterListener chamberAlbumFolderAdapterListener;
    private String memberId;

    public ChamberAlbumFolderAdapter(Context mContext) {
        this.mContext = mContext;
    }


    public void setChamberAlbumFolderAdapterListener(ChamberAlbumFolderAdapterListener chamberAlbumFolderAdapterListener) {
        this.chamberAlbumFolderAdapterListener = chamberAlbumFolderAdapterListener;
    }

    /**
     * Returns null instead of throwing when position is at or past the end, e.g. position 3 on a
     * 3-item list.
     */
    public AlibumItemBean getItem(int position) {
        if (dataList.size() <= position) {
            return null;
        }
        return dataList.get(position);
    }

    /**
     * Only changes each item's flag; rows redraw after the caller notifies the adapter.
     */
    public void updateShowingEdit(boolean edit) {
        for (AlibumItemBean item : dataList) {
            item.setShowingEdit(edit);
        }
    }

    /**
     * Clears the list and then copies in the new items, so the list ends up holding exactly the
     * given items in order.
     */
    public void updateDataList(List<AlibumItemBean> itemBeans) {
        dataList.clear();
        dataList.addAll(itemBeans);
    }

    public void addDataList(List<AlibumItemBean> itemBeans) {
        dataList.addAll(itemBeans);
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_album_folder, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Guards against a position outside the current list.
        if (dataList.size() <= position) {
            return;
        }
        AlibumItemBean item = dataList.get(position);
        // INVISIBLE rather than GONE keeps the duration slot's space for every non-video row.
        if ("video".equals(item.getType()))
            holder.tvDuration.setVisibility(View.VISIBLE);
        else
            holder.tvDuration.setVisibility(View.INVISIBLE);

        // Type picks the thumbnail: "folder" gets a folder icon, "file" gets a file icon, "video"
        // gets a snapshot frame, and any other type loads its URL directly.
        if ("folder".equals(item.getType())) {
            holder.ri_chamber_album.setImageResource(R.mipmap.folder);
        } else if ("file".equals(item.getType())) {
            holder.ri_chamber_album.setImageResource(R.drawable.icon_file);
            // Only URLs ending in these lowercase image extensions replace the file icon with the
            // image itself, e.g. "a.png" loads but "a.PNG" or "a.pdf" keeps the icon.
            if (item.getUrl().endsWith(".jpg") || item.getUrl().endsWith(".png") || item.getUrl().endsWith(".gif") || item.getUrl().endsWith(".jpeg")) {
                Glide.with(mContext)
                        .load(item.getUrl())
                        .into(holder.ri_chamber_album);
            }

        } else if ("video".equals(item.getType())) {
            // Appends a video snapshot query to the URL, so Glide loads a JPEG still frame instead
            // of the video file.
            Glide.with(mContext)
                    .load(item.getUrl() + "?x-oss-process=video/snapshot,t_0,f_jpg")
                    .into(holder.ri_chamber_album);

        } else {
            Glide.with(mContext)
                    .load(item.getUrl())
                    .into(holder.ri_chamber_album);
        }




        holder.tvTitle.setText(item.getTitle());

        if ("video".equals(item.getType())) {
            // A colon after the first character means the duration is already formatted and shown
            // as-is. Otherwise the text is parsed as a long and formatted by
            // VideoUtils.getDurition, and non-numeric text throws NumberFormatException.
            if (item.getDuration().indexOf(":")>0){
                holder.tvDuration.setText(item.getDuration());
            }else {
                String durition = VideoUtils.getDurition(Long.parseLong(item.getDuration()));
                holder.tvDuration.setText(durition);
            }
            holder.tvTitle.setText(item.getTitle());
        }


        // Edit mode shows the edit button, which reports onItemEdit with this row's bound
        // position.
        if (item.isShowingEdit()) {
            holder.bt_chamber_album_edit.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(false);
            holder.bt_chamber_album_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chamberAlbumFolderAdapterListener != null) {
                        chamberAlbumFolderAdapterListener.onItemEdit(position);
                    }
                }
            });

        } else {
            holder.bt_chamber_album_edit.setVisibility(View.GONE);
            holder.itemView.setClickable(true);
        }

        // The row listener is set on every bind regardless of mode and reports onItemClick with
        // the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chamberAlbumFolderAdapterListener != null) {
                    chamberAlbumFolderAdapterListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDuration;
        TextView tvTitle;
        Button bt_chamber_album_edit;
        RoundImageView ri_chamber_album;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            bt_chamber_album_edit = itemView.findViewById(R.id.bt_chamber_album_edit);
            ri_chamber_album = itemView.findViewById(R.id.ri_chamber_album);
        }
    }

    public void setIsOwner(boolean owner) {
        mIsOwner = owner;
    }


    /**
     * Positions are indexes into the adapter's list; getItem turns them back into items.
     */
    public interface ChamberAlbumFolderAdapterListener {
        void onItemClick(int position);

        void onItemEdit(int position);

    }

}
