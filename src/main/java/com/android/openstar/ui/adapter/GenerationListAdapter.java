/*
 * Lists FamilyBean names in a RecyclerView and reports taps by row index. onBindViewHolder tags
 * each row with its position and attaches the one shared mClick listener, which reads the tag back
 * and calls the IOnListClickListener from setListClick if one is set.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.widget.familytree.FamilyBean;

import java.util.List;

/**
 * 家谱跳世代列表（追根对象）
 */
public class GenerationListAdapter extends RecyclerView.Adapter<GenerationListAdapter.MyViewHolder> {
    private Context mContext;
    private List<FamilyBean> mDatas;
    private IOnListClickListener mListClick;

    /**
     * One instance for all rows; unboxing the tag relies on onBindViewHolder having stored the
     * position first.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int tag = (int) view.getTag();
                mListClick.onItemClick(tag);
            }
        }
    };

    public GenerationListAdapter(Context context, List<FamilyBean> data) {
        mContext = context;
        mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_generation_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvName.setText(mDatas.get(position).getName());
        // The position from the last bind; rows that are not rebound after items move keep their
        // old index.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setListClick(IOnListClickListener click) {
        // May be set or replaced at any time; clicks before it is set do nothing.
        this.mListClick = click;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
        }
    }
}
