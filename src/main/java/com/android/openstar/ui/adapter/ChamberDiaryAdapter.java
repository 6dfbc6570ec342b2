/*
 * Lists diary entries in rows built on ChamberChapterItemView. Each row shows a day number, a
 * year-month, the weekday text and a time cut from the creation timestamp, with text scaled by a
 * stored factor. Owners can scroll rows to reach edit and delete. Content, edit and delete clicks
 * go through one listener as action codes 0, 1 and 2, matching ChamberChapterAdapter.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.DiaryInfo;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.widget.customizeview.ChamberChapterItemView;

import java.util.List;

/**
 * 讲堂列表日记适配器
 */
public class ChamberDiaryAdapter extends RecyclerView.Adapter<ChamberDiaryAdapter.MyViewHolder> {

    /**
     * Held by reference, so the caller's list is what is shown; the caller must notify after
     * changing it.
     */
    private final List<DiaryInfo> mDatas;
    private Context mContext;
    /**
     * Starts false, so rows don't scroll until setmIsOwner(true) is called and rows are rebound.
     */
    private boolean mIsOwner = false;
    private IOnListClickListener mListClick;

    public ChamberDiaryAdapter(Context context, List<DiaryInfo> datas) {
        mContext = context;
        mDatas = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chamber_diary, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        DiaryInfo diaryInfo = mDatas.get(position);
        String createTime = diaryInfo.getCreate_time();
        // Assumes a timestamp shaped like yyyy-MM-dd HH:mm:ss: characters 8-9 give the day, 0-6
        // give year and month, and 11-18 give the time. Any string shorter than 19 characters
        // throws StringIndexOutOfBoundsException.
        String day = createTime.substring(8, 10);
        String year = diaryInfo.getCreate_time().substring(0, 7);
        String time = diaryInfo.getCreate_time().substring(11, 19);
        String weekText = diaryInfo.getWeekText();
        String title = diaryInfo.getTitle();
        String content = diaryInfo.getContent();
        holder.tvDay.setText(day);
        holder.tvYear.setText(year);
        holder.tvWeek.setText(weekText);
        holder.tvTime.setText(time);
        holder.tvTtitle.setText(title);
        if (TextUtils.isEmpty(title)) {//无标题显示内容做标题
            holder.tvContent.setText(content);
        } else {
            holder.tvContent.setText(title);
        }
        // The stored factor defaults to 1.0 and multiplies base sizes given in sp, e.g. 1.5 makes
        // the day 30sp and the other fields 18sp. The title view is not scaled.
        float factor = (float) SPUtils.get(mContext, "字体大小调整", 1.0f);//放大系数
        //文字放大
        holder.tvDay.setTextSize(20 * factor);
        holder.tvYear.setTextSize(12 * factor);
        holder.tvWeek.setTextSize(12 * factor);
        holder.tvContent.setTextSize(12 * factor);
        holder.tvTime.setTextSize(12 * factor);
        // Each bind clears the reused row's state before allowing scrolling, and only the owner
        // may scroll.
        holder.itemChamberDiary.reset();
        holder.itemChamberDiary.setCanScroll(mIsOwner);
        // The footer is hidden only on the last row, e.g. with 5 entries only position 4 hides it.
        holder.footView.setVisibility(position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);
        holder.llContent.setTag(position);
        holder.llContent.setOnClickListener(mClick);

        holder.tvEdit.setTag(position);
        holder.tvEdit.setOnClickListener(mClick);

        holder.tvChamberDiaryDelete.setTag(position);
        holder.tvChamberDiaryDelete.setOnClickListener(mClick);
    }

    /**
     * The switch has no default, so clicks from other views are ignored, as are all clicks while
     * no listener is set.
     */
    private View.OnClickListener mClick = v -> {
        if (mListClick != null) {
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.tv_edit:
                    mListClick.onTagClick(1, position);
                    break;
                case R.id.tv_chamber_diary_delete:
                    mListClick.onTagClick(2, position);
                    break;
                case R.id.ll_diary_content:
                    mListClick.onTagClick(0, position);
                    break;
            }
        }
    };

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Takes effect only for rows bound after the call.
     */
    public void setmIsOwner(boolean isOwner) {
        mIsOwner = isOwner;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDay;
        private TextView tvYear;
        private TextView tvWeek;
        private TextView tvTtitle;
        private TextView tvContent;
        private TextView tvEdit;
        private TextView tvTime;
        private TextView tvChamberDiaryDelete;

        private View footView;
        private ChamberChapterItemView itemChamberDiary;
        private LinearLayout llContent;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemChamberDiary = (ChamberChapterItemView) itemView.findViewById(R.id.item_chamber_diary);
            tvChamberDiaryDelete = (TextView) itemView.findViewById(R.id.tv_chamber_diary_delete);
            tvTtitle = (TextView) itemView.findViewById(R.id.tv_diary_title);
            tvDay = (TextView) itemView.findViewById(R.id.tv_diary_day);
            tvWeek = (TextView) itemView.findViewById(R.id.tv_diary_week);
            tvYear = (TextView) itemView.findViewById(R.id.tv_diary_year);
            tvContent = (TextView) itemView.findViewById(R.id.tv_diary_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_diary_time);
            footView = itemView.findViewById(R.id.footView);
            llContent = (LinearLayout) itemView.findViewById(R.id.ll_diary_content);
            tvEdit = (TextView) itemView.findViewById(R.id.tv_edit);
        }
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

}
