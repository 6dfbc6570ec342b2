/*
 * Lists biography entries as a cover image plus a title. A select mode toggles an edit button on
 * each row. One shared click listener reads the row position stored in each view's tag and
 * forwards it to an IOnListClickListener, using a separate call for the edit button.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChamberBiography;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.widget.imageloader.RoundImageView;

import java.util.List;

/**
 * 评述列表适配器
 */
public class ChamberBiographyAdapter extends RecyclerView.Adapter<ChamberBiographyAdapter.MyViewHolder> {


    private List<ChamberBiography> mDatas;
    private Context mContext;
    private IOnListClickListener mListClick;
    private LayoutInflater mInflater;

    /**
     * Changing this only affects rows bound afterward, so the caller must refresh the list.
     */
    private boolean mIsSelectMode = false;

    public ChamberBiographyAdapter(Context context, List<ChamberBiography> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chamber_biography, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final ChamberBiography biography = mDatas.get(position);
        String coverUrl = biography.getCover_url();
        String title = biography.getTitle();
        // The unknown drawable shows both while loading and when loading fails. dontAnimate drops
        // Glide's transition, so recycled rows switch images without a fade.
        GlideApp.with(mContext)
                .load(coverUrl)
                .placeholder(R.drawable.unknown)
                .error(R.drawable.unknown)
                .dontAnimate()
                .into(holder.ivCover);
        holder.tvTitle.setText(title);
        holder.btnEdit.setVisibility(mIsSelectMode ? View.VISIBLE: View.GONE);
        // The tag carries the position to the shared mClick listener, which has no other way to
        // know the row.
        holder.btnEdit.setTag(position);
        holder.btnEdit.setOnClickListener(mClick);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    /**
     * The edit button reports onTagClick(0, position); any other tagged view reports
     * onItemClick(position). Nothing happens while no list listener is set.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                // The unboxing cast relies on onBindViewHolder having stored an Integer tag on
                // every view given this listener.
                int position = (int) v.getTag();
                if (v.getId() != R.id.btn_edit) {
                    mListClick.onItemClick(position);
                } else {
                    mListClick.onTagClick(0, position);
                }
            }
        }
    };

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundImageView ivCover;
        private TextView tvTitle;
        private Button btnEdit;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivCover = (RoundImageView) itemView.findViewById(R.id.iv_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            btnEdit = (Button) itemView.findViewById(R.id.btn_edit);
        }
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }


    public void setIsSelectMode(boolean isSelect) {
        mIsSelectMode = isSelect;
    }
}
