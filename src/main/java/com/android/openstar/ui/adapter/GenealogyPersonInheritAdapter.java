/*
 * Lists relative names as plain strings and highlights the one the user last tapped. mPosition
 * starts at -1, so no row is highlighted before the first click. The click listener stores the
 * tapped position there before forwarding it to the IOnListClickListener. onBindViewHolder
 * compares each position with mPosition to choose between the highlighted and the white
 * background, so the highlight moves only when rows are bound again.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;

import java.util.List;

/**
 * 我的族谱个人信息内继承界面适配器
 */
public class GenealogyPersonInheritAdapter extends RecyclerView.Adapter<GenealogyPersonInheritAdapter.MyViewHolder> {
    private LayoutInflater mInflater;

    private List<String> mDatas;
    private IOnListClickListener mListClick;
    /**
     * -1 matches no adapter position and so means nothing is selected.
     */
    private int mPosition = -1;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                // The selection is recorded only when a listener is set; without one, a tap
                // neither selects nor highlights a row.
                mPosition = (int) view.getTag();
                mListClick.onItemClick(mPosition);
            }
        }
    };

    public GenealogyPersonInheritAdapter(Context context, List<String> data) {
        mInflater = LayoutInflater.from(context);
        mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_genealogy_inherit, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String relativeName = mDatas.get(position);
        holder.tvRelative.setText(relativeName);

        // After a tap on row 2, mPosition is 2, so once rebound only row 2 gets shape_item_reset
        // and every other row gets the white shape.
        int resId = mPosition == position ? R.drawable.shape_item_reset : R.drawable.shape_item_reset_white;
        holder.tvRelative.setBackgroundResource(resId);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setListClick(IOnListClickListener click) {
        this.mListClick = click;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRelative;

        public MyViewHolder(View view) {
            super(view);

            tvRelative = (TextView) view.findViewById(R.id.tv_genealogy_inherit_item);
        }
    }
}
