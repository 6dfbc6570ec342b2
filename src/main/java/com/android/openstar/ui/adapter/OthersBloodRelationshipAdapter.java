/*
 * Shows a list of description strings in a RecyclerView, one TextView per item, with no click
 * handling.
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
 * 血缘度说明文字列表
 */
public class OthersBloodRelationshipAdapter extends RecyclerView.Adapter<OthersBloodRelationshipAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> mDatas;

    public OthersBloodRelationshipAdapter(Context context, List<String> data) {
        mContext = context;
        // Kept by reference, so changes the caller makes to this list appear once this adapter is
        // notified.
        mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_blood_relationship, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each string is shown as given; the item count and this lookup both read the same list,
        // so positions stay in range while it is unchanged.
        holder.tvDescription.setText(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDescription;

        public MyViewHolder(View view) {
            super(view);
            tvDescription = view.findViewById(R.id.tv_description);
        }
    }
}
