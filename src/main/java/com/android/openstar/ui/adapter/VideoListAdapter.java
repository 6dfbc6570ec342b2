/*
 * Shows VideoInfo entries as cards with cover, title, description and duration, switching between
 * a normal mode and a select mode. onBindViewHolder reads the mIsSelectMode flag to decide which
 * controls are visible. Taps go to the IOnListClickListener from setListClick: a cover tap calls
 * onItemClick with the position, and the edit view goes through the shared mClick, which sends
 * onTagClick(0, position). Both paths do nothing while no listener is set.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.VideoInfo;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GlideApp;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {
    /**
     * Read only in onBindViewHolder, so rows already on screen keep their old layout until they
     * are rebound.
     */
    private boolean mIsSelectMode = false;

    private List<VideoInfo> mDatas;
    private Context mContext;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    /**
     * Tells views apart by id: tv_edit is reported as onTagClick with tag 0, and any other view as
     * onItemClick. The position comes from the view's tag, which is set during binding.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int index = (int) v.getTag();
                if (v.getId() == R.id.tv_edit) {
                    mListClick.onTagClick(0, index);
                } else {
                    mListClick.onItemClick(index);
                }
            }
        }
    };

    public VideoListAdapter(Context context, List<VideoInfo> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new VideoHolder(mInflater.inflate(R.layout.item_video_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder videoHolder, final int index) {
        VideoInfo videoInfo = mDatas.get(index);
        // The raw create_time string is parsed to a Date and then formatted. The result is only
        // shown as a fallback when the title is empty.
        String create_time = DateTimeUtils.getCnDate(DateTimeUtils.StringToDate(videoInfo.getCreate_time()));
        String title = videoInfo.getTitle();
        String description = videoInfo.getDescription();
        // Holds the duration formatted by DateTimeUtils.getTime; an empty result hides the
        // duration view.
        String create_time1 = DateTimeUtils.getTime(videoInfo.getDuration());
        String cover_url = videoInfo.getCover_url();
        boolean selected = videoInfo.isSelected();

        GlideApp.with(mContext).load(cover_url).error(R.drawable.bg_unknown)
                .placeholder(R.drawable.bg_unknown)
                .dontAnimate().centerCrop().into(videoHolder.ivVideoCover);
        videoHolder.tvDuration.setText(create_time1);
        videoHolder.tvDescription.setText(description);
        // Duration is visible only outside select mode and when its text is non-empty. For
        // example, in select mode it is hidden even for a video that has a duration.
        videoHolder.tvDuration.setVisibility(!mIsSelectMode && !TextUtils.isEmpty(create_time1) ?
                View.VISIBLE : View.GONE);
        videoHolder.ivSelect.setSelected(selected);
        // In select mode the selection marker and the edit view take the place of the duration.
        videoHolder.ivSelect.setVisibility(mIsSelectMode ? View.VISIBLE : View.GONE);
        videoHolder.tvTitle.setText(!TextUtils.isEmpty(title) ? title : create_time);
        videoHolder.tvEdit.setVisibility(mIsSelectMode ? View.VISIBLE : View.GONE);
        videoHolder.tvEdit.setTag(index);
        videoHolder.tvEdit.setOnClickListener(mClick);
        // Captures the bound index, so a new listener is created on each bind; unlike tvEdit, this
        // view does not go through mClick.
        videoHolder.ivVideoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListClick != null) {
                    mListClick.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Only stores the flag; the caller must trigger a rebind for the visible rows to show or hide
     * their select-mode controls.
     */
    public void setIsSelectMode(boolean model) {
        mIsSelectMode = model;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView ivVideoCover;
        private TextView tvDuration;
        private ImageView ivSelect;
        private TextView tvTitle;
        private TextView tvEdit;
        private TextView tvDescription;

        VideoHolder(View view) {
            super(view);
            ivVideoCover = (ImageView) view.findViewById(R.id.iv_video_cover);
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            ivSelect = (ImageView) view.findViewById(R.id.iv_select);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvEdit = (TextView) view.findViewById(R.id.tv_edit);
            tvDescription = (TextView) view.findViewById(R.id.tv_description);
        }
    }
}
