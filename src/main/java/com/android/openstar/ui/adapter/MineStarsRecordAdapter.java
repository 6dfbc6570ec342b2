/*
 * Shows a user's purchase orders from one SearchOrderBean in a RecyclerView, one row per entry of
 * its getData() list. onCreateViewHolder inflates item_buy_record, MyViewHolder caches the row's
 * views once, and onBindViewHolder reads the order at the given position and fills the row.
 * getItemCount and onBindViewHolder both read the same list, so it must be non-null and stay in
 * step with what the adapter was last told.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.SearchOrderBean;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 购买开星记录页面  adapter
 */
public class MineStarsRecordAdapter extends RecyclerView.Adapter<MineStarsRecordAdapter.MyViewHolder> {

    private Context mContext;
    private SearchOrderBean mSearchOrderBean;

    public MineStarsRecordAdapter(Context context, SearchOrderBean searchOrderBean) {
        this.mContext = context;
        this.mSearchOrderBean = searchOrderBean;
    }

    //ViewHolder
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvStatus;
        TextView tvContent;
        TextView tvBuyFor;
        TextView tvCreateTime;
        TextView tvOrderNumber;
        CircleImageView civ;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_stars_title_record);
            tvStatus = itemView.findViewById(R.id.tv_record_status);
            tvContent = itemView.findViewById(R.id.tv_stars_content_record);
            tvBuyFor = itemView.findViewById(R.id.tv_record_buyfor);
            tvCreateTime = itemView.findViewById(R.id.tv_record_createtime);
            tvOrderNumber = itemView.findViewById(R.id.tv_record_ordernumber);
            civ = itemView.findViewById(R.id.iv_stars_record);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_buy_record, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The position indexes the list directly, so row order matches the order of getData().
        SearchOrderBean.DataBean dataBean = mSearchOrderBean.getData().get(position);

        SearchOrderBean.DataBean.StarBean star = dataBean.getStar();
        SearchOrderBean.DataBean.MemberBean target_member = dataBean.getTarget_member();

        String status = dataBean.getStatus();//订单状态

        String s1 = "订单号：" + dataBean.getCode();
        String create_time = dataBean.getCreate_time();
        // Every text starts as an empty string, so a row with no star or target member shows
        // blanks rather than the text left over in a recycled holder.
        String s = "";
        String cover_url = "";
        String name = "";
        String detail = "";
        if (star != null) {
            cover_url = star.getCover_url();
            name = star.getName();
            detail = star.getDetail();
        }

        if (target_member != null) {
            String s2 = target_member.getCode();
            // Builds "bought for <realname>, number: <code>" from the target member, for example
            // realname A and code 7 give "为A购买，开星号：7".
            s = "为" + dataBean.getTarget_member().getRealname() + "购买，开星号：" + s2;
        }

        // When the star is missing, cover_url stays empty and is still passed to Glide, so each
        // row always issues a load.
        Glide.with(mContext).load(cover_url).into(holder.civ);
        holder.tvName.setText(name);
        holder.tvContent.setText(detail);
        // Only the exact string "0" shows unpaid; any other status, including null, shows paid.
        holder.tvStatus.setText("0".equals(status) ? "未付款" : "已付款");
        holder.tvOrderNumber.setText(s1);
        holder.tvCreateTime.setText(create_time);
        holder.tvBuyFor.setText(s);
    }

    @Override
    public int getItemCount() {
        return mSearchOrderBean.getData().size();
    }
}
