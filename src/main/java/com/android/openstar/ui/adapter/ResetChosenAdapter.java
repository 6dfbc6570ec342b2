/*
 * Lists chosen tags in a RecyclerView, one row per TagInfo, showing each tag's value text in the
 * row's tv_job view. The list is kept by reference and getItemCount reads its size each time, so
 * changes made to it appear once the adapter is notified.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.TagInfo;

import java.util.List;

public class ResetChosenAdapter extends RecyclerView.Adapter<ResetChosenAdapter.MyViewHolder> {
    private List<TagInfo> mDatas;
    private LayoutInflater mInflater;

    public ResetChosenAdapter(Context context, List<TagInfo> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_reset_chosen, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        String val = mDatas.get(position).getValue();
        holder.tvChosen.setText(val);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the text view once per inflated row, so binding a recycled holder only sets its
     * text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvChosen;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvChosen = (TextView) itemView.findViewById(R.id.tv_job);
        }
    }
}
