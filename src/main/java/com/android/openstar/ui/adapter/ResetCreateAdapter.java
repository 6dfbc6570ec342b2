/*
 * Shows a list of TagInfo entries as selectable text items and reports taps by list position.
 * onBindViewHolder copies each entry's value and selected flag onto the row's TextView and stores
 * the position in that view's tag. The one shared click listener reads the tag back and passes it
 * to the listener set through setListClick, doing nothing while none is set. The adapter keeps the
 * caller's list by reference, so changes to it appear only after the RecyclerView rebinds.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.TagInfo;

import java.util.List;

public class ResetCreateAdapter extends RecyclerView.Adapter<ResetCreateAdapter.MyViewHolder> {
    private LayoutInflater mInflater;

    private List<TagInfo> mDatas;

    public ResetCreateAdapter(Context context, List<TagInfo> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private IOnListClickListener mListClick;


    /**
     * Shared by every row; the index comes from the tag written in onBindViewHolder, so it is the
     * position the row had when it was last bound.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int index = (Integer) v.getTag();
                mListClick.onItemClick(index);
            }
        }
    };

    @Override
    public ResetCreateAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResetCreateAdapter.MyViewHolder(mInflater.inflate(
                R.layout.item_reset_create, parent, false));
    }

    @Override
    public void onBindViewHolder(ResetCreateAdapter.MyViewHolder holder,
                                 final int position) {
        TagInfo tagInfo = mDatas.get(position);
        String value = tagInfo.getValue();
        boolean selected = tagInfo.isSelected();
        holder.tvCreateItem.setText(value);
        // The view's selected state mirrors TagInfo.isSelected, so changing a row's selection
        // means updating the model and rebinding that row.
        holder.tvCreateItem.setSelected(selected);
        holder.tvCreateItem.setTag(position);
        holder.tvCreateItem.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCreateItem;
        public boolean isCheck = false;

        public MyViewHolder(final View view) {
            super(view);
            tvCreateItem = (TextView) view.findViewById(R.id.tv_item_reset);
        }
    }
}
