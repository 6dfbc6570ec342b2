/*
 * Lists SearchStarBean.DataBean entries as rows with a round cover image, a name, a price and a
 * divider line. The divider is shown on the first row and wherever the member flag differs from
 * the previous row, so a list ordered by isMember gets one divider per group. An entry with id
 * "tuiguang" gets a bundled drawable that ResHelper resolves by name, instead of a Glide-loaded
 * cover. Taps report the row position to the IOnListClickListener.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.SearchStarBean;
import com.bumptech.glide.Glide;
import com.mob.tools.utils.ResHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MineStarsAdapter extends RecyclerView.Adapter<MineStarsAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private List<SearchStarBean.DataBean> mDatas;
    private Context mContext;
    private IOnListClickListener mListClick;
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int position = (int) view.getTag();
                mListClick.onItemClick(position);
            }
        }
    };

    public MineStarsAdapter(Context context, List<SearchStarBean.DataBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_buy_star, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SearchStarBean.DataBean bean = mDatas.get(position);
        String coverUrl = bean.getCover_url();    // 封面链接
        String name = bean.getName();   // 姓名
        bean.getDetail();   // 明星介绍
        String price = bean.getPriceText();  // 价格

        boolean isFirst = position == 0;
        boolean isStar = bean.isMember();
        // the divider line is shown where the member group changes
        boolean isNewGroup = !isFirst && isStar != mDatas.get(position - 1).isMember();

        // equals is called on the id itself, so every entry needs a non-null id.
        if (bean.getId().equals("tuiguang")) {
            // ResHelper.getBitmapRes looks up the drawable's resource id by its name at run time.
            int resId = ResHelper.getBitmapRes(mContext, "ic_partner");
            holder.cvStar.setImageResource(resId);
        } else {
            Glide.with(mContext).load(coverUrl).into(holder.cvStar);
        }
        holder.tvStarName.setText(name);

        if (TextUtils.isEmpty("")) {
            holder.tvStarContent.setVisibility(View.GONE);
        } else {
            holder.tvStarContent.setVisibility(View.VISIBLE);
            holder.tvStarContent.requestLayout();
        }
        holder.tvStarContent.setText("");
        // The price is made visible on every bind so a recycled holder always shows it.
        holder.tvPrice.setText(price);
        holder.tvPrice.setVisibility(View.VISIBLE);

        // For member flags true, true, false, rows 0 and 2 show the line and row 1 hides it; it is
        // set each bind so recycled holders drop an old state.
        holder.mViewLine.setVisibility(isFirst || isNewGroup ? View.VISIBLE : View.GONE);

        // The tag is rewritten each bind so the shared listener reports this holder's current
        // position.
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
        private CircleImageView cvStar;
        private TextView tvStarName;
        private TextView tvStarContent;
        private TextView tvPrice;
        private View mViewLine;

        public MyViewHolder(View view) {
            super(view);

            cvStar = (CircleImageView) view.findViewById(R.id.iv_stars);
            tvStarName = (TextView) view.findViewById(R.id.tv_stars_title);
            tvPrice = (TextView) view.findViewById(R.id.tv_stars_price);
            tvStarContent = (TextView) view.findViewById(R.id.tv_stars_content);
            mViewLine = view.findViewById(R.id.view_line);
        }
    }
}
