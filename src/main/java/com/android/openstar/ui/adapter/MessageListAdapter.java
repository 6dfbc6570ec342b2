/*
 * Lists ExtendsMessageInfo messages, each with a time and a text. APPLY and INHERIT messages also
 * get an agree/refuse button pair whose state follows the message status. Both buttons share
 * mClick, which tells them apart by view id and reports ITEM_TAG0 or ITEM_TAG1 with the row
 * position to the IOnListClickListener. In delete mode the whole row becomes clickable through
 * onMessageSelect, which passes the row's data object instead, and the dot icon shows each item's
 * selected flag. setDeleteMode rebinds all rows, so icons and listeners switch together.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ExtendsMessageInfo;

import java.util.List;

/**
 * 消息界面的适配器
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<ExtendsMessageInfo> mDatas;
    private IOnListClickListener mListClick;
    private boolean deleteMode = false;
    private boolean isAllSelected = false;


    public MessageListAdapter(Context context, List<ExtendsMessageInfo> messages) {
        mContext = context;
        mDatas = messages;

    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // A full rebind is needed because onBindViewHolder picks the row listener and the dot icon
        // from this flag; without it, rows already on screen would keep the old mode.
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return isAllSelected;
    }

    public void setAllSelected(boolean allSelected) {
        isAllSelected = allSelected;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExtendsMessageInfo data = mDatas.get(position);
        String status = data.getStatus();
        String type = data.getType();
        // Status decides the buttons: PASS shows only agree, with text "已同意" (agreed) and no
        // listener; FAIL shows only refuse, with text "已拒绝" (refused) and no listener; any other
        // status shows both active buttons reading "同意" and "拒绝".
        boolean isShow = "APPLY".equals(type) || "INHERIT".equals(type);
        boolean isPass = "PASS".equals(status);
        boolean isFail = "FAIL".equals(status);
        String time = data.getCreate_time();
        String title = data.getMessage();

        holder.tvInheritTime.setText(time);
        holder.tvInheritTitle.setText(title);
        holder.rlAgreeOrNot.setVisibility(isShow ? View.VISIBLE : View.GONE);

        holder.tvInheritAgree.setTag(position);
        // Listener, text and visibility are set on every bind because a recycled holder may still
        // carry the state of an earlier PASS or FAIL row.
        holder.tvInheritAgree.setOnClickListener(isPass ? null : mClick);
        holder.tvInheritAgree.setText(isPass ? "已同意" : "同意");
        holder.tvInheritAgree.setVisibility(isFail ? View.GONE : View.VISIBLE);

        holder.tvInheritRefuse.setTag(position);
        holder.tvInheritRefuse.setOnClickListener(isFail ? null : mClick);
        holder.tvInheritRefuse.setText(isFail ? "已拒绝" : "拒绝");
        holder.tvInheritRefuse.setVisibility(isPass ? View.GONE : View.VISIBLE);

        // The row tag is set in both modes but read only by onMessageSelect; outside delete mode
        // the row listener is cleared, so tapping the row does nothing.
        holder.itemView.setTag(position);
        if (isDeleteMode()) {
            holder.itemView.setOnClickListener(onMessageSelect);
            // Selection is read from the data item, not kept in the adapter, so the icon changes
            // only when the item's flag changes and the row is rebound.
            if (data.isSelected()) {
                holder.ivPoiont.setImageResource(R.drawable.registerlight);
            } else {
                holder.ivPoiont.setImageResource(R.drawable.registerdark);
            }
        } else {
            holder.ivPoiont.setImageResource(R.drawable.experience_message_circle);
            holder.itemView.setOnClickListener(null);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvInheritTitle;
        TextView tvInheritAgree;
        TextView tvInheritRefuse;
        TextView tvInheritTime;
        RelativeLayout rlAgreeOrNot;
        ImageView ivPoiont;

        public ViewHolder(View itemView) {
            super(itemView);

            tvInheritTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvInheritAgree = (TextView) itemView.findViewById(R.id.btn_agree);
            tvInheritRefuse = (TextView) itemView.findViewById(R.id.btn_refuse);
            tvInheritTime = (TextView) itemView.findViewById(R.id.tv_datetime);
            rlAgreeOrNot = (RelativeLayout) itemView.findViewById(R.id.rl_buttons);
            ivPoiont = (ImageView) itemView.findViewById(R.id.iv_poiont);
        }
    }

    /**
     * Serves only as the row listener in delete mode, and it hands the whole data item, not the
     * position, to onItemClick(Object).
     */
    public View.OnClickListener onMessageSelect = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The mode is checked again at click time, so a tap is ignored if delete mode is
            // switched off before the row is rebound.
            if (isDeleteMode()) {
                if (null != mListClick) {
                    int position = (int) view.getTag();
                    mListClick.onItemClick(mDatas.get(position));
                }
            }
        }
    };

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListClick != null) {
                int position = (int) view.getTag();
                // The view id, not the tag, tells which button was tapped; any other id is
                // ignored.
                switch (view.getId()) {
                    case R.id.btn_agree:
                        mListClick.onTagClick(IOnListClickListener.ITEM_TAG0, position);
                        break;
                    case R.id.btn_refuse:
                        mListClick.onTagClick(IOnListClickListener.ITEM_TAG1, position);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void setListClick(IOnListClickListener click) {
        this.mListClick = click;
    }
}
