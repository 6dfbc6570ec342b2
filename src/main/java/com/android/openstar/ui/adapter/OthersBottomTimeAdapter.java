/*
 * Supplies year strings to a list widget, one TextView row per entry, with each item id simply
 * equal to its position.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.openstar.R;

import java.util.List;

/**
 * 底部弹窗的年份选择列表
 */
public class OthersBottomTimeAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mDatas;

    public OthersBottomTimeAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when no recycled row is offered; a recycled row is reused and only gets
            // new text.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_time, parent, false);
        }
        // The TextView is looked up on every call because no holder is kept on the row.
        TextView tvTime = convertView.findViewById(R.id.tv_time);
        tvTime.setText(mDatas.get(position));
        return convertView;
    }
}
