/*
 * Shows a list of version-update entries from a SearchVersionBean, with each row giving an entry's
 * title and its creation month and day. Tapping a row opens MineSettingAboutDetailActivity with
 * that row's title, formatted date and contents. Every bind reads straight from the bean's data
 * list.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.SearchVersionBean;
import com.android.openstar.ui.activity.mine.MineSettingAboutDetailActivity;

public class AboutUpdateLogAdapter extends RecyclerView.Adapter<AboutUpdateLogAdapter.ViewHolder> {
    private Context mContext;
    private SearchVersionBean searchVersionBean;

    public AboutUpdateLogAdapter(Context context, SearchVersionBean searchVersionBean) {
        this.mContext = context;
        this.searchVersionBean = searchVersionBean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_about_log, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // create_time is "yyyy-MM-dd..."; month and day are cut out by position
        holder.month = Integer.parseInt(searchVersionBean.getData().get(position).getCreate_time().substring(5, 7));
        // Characters 8–9 hold the day, and parseInt drops a leading zero, so "07" becomes 7.
        holder.day = Integer.parseInt(searchVersionBean.getData().get(position).getCreate_time().substring(8, 10));
        holder.tvName.setText(searchVersionBean.getData().get(position).getTitle());
        // Month and day are joined with the Chinese month and day markers, giving text such as
        // "3月7日" for month 3, day 7.
        holder.tvVersion.setText(holder.month + "月" + holder.day + "日");

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MineSettingAboutDetailActivity.class);
                // The title and date extras are read back from the bound views, so the detail
                // screen gets the formatted month-day text rather than the raw create_time.
                intent.putExtra("title", holder.tvName.getText().toString());
                intent.putExtra("date", holder.tvVersion.getText().toString());
                intent.putExtra("content", searchVersionBean.getData().get(position).getContents());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one row per entry in the bean's data list, so getData() must not return null.
        return searchVersionBean.getData().size();
    }

    /**
     * month and day are kept per holder and overwritten on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvVersion;
        private int month, day;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_version_name);
            tvVersion = (TextView) itemView.findViewById(R.id.tv_version_date);
        }
    }

}
