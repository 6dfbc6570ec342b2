/*
 * Lists chapter titles in rows built on ChamberChapterItemView. For the owner, each row shows an
 * action area with edit and delete and is allowed to scroll. Every row's content, edit and delete
 * views share one click listener. That listener turns the clicked view's id into action code 0, 1
 * or 2 and passes it with the tagged position to an IOnListClickListener.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChapterInfo;
import com.android.openstar.utils.DisplayUtils;
import com.android.openstar.widget.customizeview.ChamberChapterItemView;

import java.util.List;

/**
 * 讲堂列表标题适配器
 */
public class ChamberChapterAdapter extends RecyclerView.Adapter<ChamberChapterAdapter.MyViewHolder> {

    private List<ChapterInfo> mDatas;
    private Context mContext;
    private IOnListClickListener mListClik;
    /**
     * Read once at construction and applied to each row's content width.
     */
    private final int mScreenWidth;
    private boolean mIsOwner;//是否为创建者本人

    public ChamberChapterAdapter(Context context, List<ChapterInfo> datas) {
        mContext = context;
        mDatas = datas;
        mScreenWidth = DisplayUtils.getScreenWidth();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chamber_chapter_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        String title = mDatas.get(position).getTitle();
        // Non-owners get no action area and no scrolling, so only content taps (code 0) can reach
        // the listener.
        holder.llAction.setVisibility(mIsOwner?View.VISIBLE:View.GONE);
        // reset runs on every bind before the scroll permission is applied, so a recycled row's
        // previous state is cleared first.
        holder.chamberChapterItemView.reset();
        holder.chamberChapterItemView.setCanScroll(mIsOwner);
        holder.tvChapterTitle.setText(title);
        holder.llContent.setTag(position);
        holder.llContent.setOnClickListener(mClick);
        // Changes the layout params in place to force the content area to the full screen width on
        // each bind.
        holder.llContent.getLayoutParams().width = mScreenWidth;
        holder.tvEdit.setTag(position);
        holder.tvEdit.setOnClickListener(mClick);
        holder.tvDelete.setTag(position);
        holder.tvDelete.setOnClickListener(mClick);

    }

    /**
     * Maps view ids to action codes: content is 0, edit is 1 and delete is 2. Any other id, or a
     * missing listener, does nothing.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClik != null) {
                int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.content_layout:
                        mListClik.onTagClick(0, position);
                        break;
                    case R.id.tv_chamber_chapter_edit:
                        mListClik.onTagClick(1, position);
                        break;
                    case R.id.tv_chamber_chapter_delete:
                        mListClik.onTagClick(2, position);
                        break;
                        default:
                            break;
                }
            }
        }
    };

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvChapterTitle;
        private LinearLayout llContent;
        private LinearLayout llAction;
        private TextView tvEdit;
        private TextView tvDelete;
        private ChamberChapterItemView chamberChapterItemView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            chamberChapterItemView = (ChamberChapterItemView) itemView.findViewById(R.id.item_chamber_chapter);
            llAction = (LinearLayout) itemView.findViewById(R.id.ll_chamber_chapter_action);
            llContent = (LinearLayout) itemView.findViewById(R.id.content_layout);
            tvChapterTitle = (TextView) itemView.findViewById(R.id.chapter_title);
            tvEdit = (TextView) itemView.findViewById(R.id.tv_chamber_chapter_edit);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_chamber_chapter_delete);
        }
    }

    public void setListClik(IOnListClickListener listClik) {
        mListClik = listClik;
    }

    public void setIsOwner(boolean isOwner) {
        mIsOwner = isOwner;
    }
}
