package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.ExperienceInfo;

import java.util.List;

public class ExperienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ExperienceInfo> mDatas;
    public static final int HEADVIEW_SIZE = 1; //头部view的数量
    private final static int TYPE_HEAD = 0;//头部
    private final static int TYPE_OTHER = 1;//列表
    private Context mContext;
    private ChamberInfo mChamberInfo;
    private LayoutInflater mLayoutInflater;

    private int mMessageCount;
    private String mAvatarUrl;
    private String mRealname;
    private ExperienceListViewHolder.OnItemClick mItemClick;

    public ExperienceAdapter(Context context, List<ExperienceInfo> datas) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDatas =  datas ;
    }

    public void setChamberInfo(ChamberInfo info) {
        mChamberInfo = info;
        notifyDataSetChanged();
    }

    public void setMessageCount(int count) {
        mMessageCount = count;
        notifyDataSetChanged();
    }

    public void setUserData(String avatar, String realname) {
        mAvatarUrl = avatar;
        mRealname = realname;
        notifyDataSetChanged();
    }

    public void setItemClick(ExperienceListViewHolder.OnItemClick clickListener) {
        mItemClick = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new ExperienceHeaderViewHolder(mLayoutInflater.inflate(R.layout.head_experience, parent, false));
        } else {
            return new ExperienceListViewHolder(mLayoutInflater.inflate(R.layout.item_experience, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExperienceHeaderViewHolder) {
            ExperienceHeaderViewHolder headerViewHolder = (ExperienceHeaderViewHolder) holder;
            headerViewHolder.setUserInfo(mAvatarUrl, mRealname);
            headerViewHolder.setChamberInfo(mChamberInfo);
            headerViewHolder.setMessageInfo(mMessageCount, (mDatas.size() > 0));
            headerViewHolder.setData(mContext);
        } else if (holder instanceof ExperienceListViewHolder) {
            ExperienceListViewHolder exViewHolder = (ExperienceListViewHolder) holder;
            // 真实的position需要减去一个头部view
            int realPos = position - HEADVIEW_SIZE;
            ExperienceInfo info = mDatas.get(realPos) ;
            exViewHolder.setItemClick(mItemClick);
            exViewHolder.setData(mContext, realPos, info);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + HEADVIEW_SIZE;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ExperienceListViewHolder) {
            ((ExperienceListViewHolder) holder).resetContentTv();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        return TYPE_OTHER;
    }
}
