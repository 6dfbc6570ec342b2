/*
 * Shows WithdrawInfo account records, each with a date, a note, an amount text and a status label.
 * onBindViewHolder hides the status for records whose crease is TRAIN, PUBLICITY or DIVIDEND, or
 * whose status name is "其他" (other). It picks the amount colour by whether the amount text
 * contains a minus sign. There are no click callbacks; the adapter only displays.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.WithdrawInfo;

import java.util.List;

public class MineAccountDetailAdapter extends RecyclerView.Adapter<MineAccountDetailAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<WithdrawInfo> mDatas;

    public MineAccountDetailAdapter(Context context, List<WithdrawInfo> data) {
        mInflater = LayoutInflater.from(context);
        mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_mine_account_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WithdrawInfo withdrawInfo = mDatas.get(position);
        String createTime = withdrawInfo.getCreate_time();
        String amountText = withdrawInfo.getAmountText();
        String note = withdrawInfo.getNote();
        String statusName = withdrawInfo.getStatusName();
        String crease = withdrawInfo.getCrease();
        // Visibility is set in both branches because holders are recycled, and a status hidden for
        // one record must show again when the holder is reused for another.
        if ("TRAIN".equals(crease) || "PUBLICITY".equals(crease) || "DIVIDEND".equals(crease) || "其他".equals(statusName)) {
            holder.tvStatus.setVisibility(View.GONE);
        } else {
            holder.tvStatus.setVisibility(View.VISIBLE);
        }

        // "-20.00" contains "-" and gets the first colour, while "20.00" gets the second;
        // amountText must be non-null because contains is called on it directly.
        if (amountText.contains("-")) {
            holder.tvAmount.setTextColor(Color.parseColor("#FF3300"));
        } else {
            holder.tvAmount.setTextColor(Color.parseColor("#00B7EE"));
        }

        holder.tvDatetime.setText(createTime);
        holder.tvContent.setText(note);
        holder.tvAmount.setText(amountText);
        holder.tvStatus.setText(statusName);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDatetime;
        private TextView tvContent;
        private TextView tvAmount;
        private TextView tvStatus;

        public MyViewHolder(View view) {
            super(view);
            tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
        }
    }
}
