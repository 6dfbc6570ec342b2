/*
 * Shows a JSON array of team orders in a RecyclerView, one row per element with the nested star's
 * name and the order's creation time. Each bound row stores its position as the view tag and
 * shares one click listener, which reports that position to the registered IOnListClickListener.
 * The array is kept by reference, so the adapter must be notified after it changes.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.openstar.R;

public class TeamOrderListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private JSONArray mDatas;
    private LayoutInflater mInflater;
    private IOnListClickListener mListClick;

    /**
     * One listener serves every row; it reads the Integer position tag set in bindItem, and clicks
     * are ignored until setListClick supplies a listener.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int index = (Integer) view.getTag();
                mListClick.onItemClick(index);
            }
        }
    };

    public TeamOrderListAdapter(Context context, JSONArray datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.item_team_order_list, parent, false);
        return new BaseViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null array passed to the constructor throws here; an empty array shows no rows.
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder viewHolder, int position) {
        // Each element needs a "star" object, otherwise star is null and reading its name throws.
        JSONObject jsonObject = mDatas.getJSONObject(position);
        JSONObject star = jsonObject.getJSONObject("star");
        viewHolder.tvName.setText(star.getString("name"));
        viewHolder.tvTime.setText(jsonObject.getString("create_time"));
        // Rows are recycled, so the tag is rewritten on every bind to keep clicks reporting the
        // current position.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mClick);
    }

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvTime;

        private BaseViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
