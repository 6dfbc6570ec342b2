/*
 * Lists diary months in a RecyclerView as text rows and reports row taps by position. A month
 * string that contains a hyphen is rewritten into year-month form using the 年 and 月 characters;
 * any other string is shown as given. The list is held by reference, and one shared click listener
 * reads the bound position back from the row's tag.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.DiaryMonthInfo;

import java.util.List;

public class DiaryMonthListAdapter extends RecyclerView.Adapter<DiaryMonthListAdapter.MyViewHolder>{

    private Context mContext;
    private List<DiaryMonthInfo> mDatas;
    private IOnListClickListener mListClick;//点击回调

    public DiaryMonthListAdapter(Context context, List<DiaryMonthInfo> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_diary_month_list, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        DiaryMonthInfo monthInfo =mDatas.get(position);

        String month = monthInfo.getMonth();
        // Only the first two pieces of the split are used, so "A-B" becomes "A年B月" and anything
        // after a second hyphen is dropped.
        if (month.contains("-")){
            String[] array = monthInfo.getMonth().split("-");
            String year = array[0] + "年" + array[1] + "月";
            holder.tvMonth.setText(year);
        }else {
            holder.tvMonth.setText(month);
        }

        // mClick passes on the position stored here, so a tap reports the row's position as of its
        // last bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tvMonth;
        ImageView ivSelect;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMonth = itemView.findViewById(R.id.tv_diary_month);
            ivSelect = itemView.findViewById(R.id.iv_diary_selecet);
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                // With no listener set, taps are ignored.
                int position = (int) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }
}
