/*
 * Feeds a RecyclerView with one header row followed by one row per ExperienceInfo in the list
 * given at construction. getItemViewType marks position 0 as the header, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder either pushes the stored user, chamber,
 * family, consanguinity and intimacy values into the header or shifts the position by
 * HEADVIEW_SIZE to pick a list item. The setters only store values and call no notify method, so
 * they must run before rows are bound, or the caller must refresh the adapter for them to show.
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.ExperienceBean;
import com.android.openstar.model.ExperienceInfo;
import com.android.openstar.model.UserInfo;

import java.util.List;

public class OthersExperienceAdapter extends BaseExperienceAdapter<ExperienceBean, RecyclerView.ViewHolder> {
    /**
     * Number of rows placed before the first list item; getItemCount adds it and onBindViewHolder
     * subtracts it, so both must stay in step with getItemViewType, which treats only position 0
     * as the header.
     */
    public static final int HEADVIEW_SIZE = 1;

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_OTHER = 1;



    private ChamberInfo mChamberInfo;
    private UserInfo mUserInfo;
    private String mConsanguinityValue; // 与自己的亲缘标识
    private String mIntimacyValue;
    private String mFamilyId;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is held by reference, so items added or removed there are counted and
     * bound on the next refresh once the adapter is notified.
     */
    private final List<ExperienceInfo> mDatas;
    private OtherExperienceListViewHolder.OnItemClick mItemClick;
    /**
     * Handed to each list row holder only when it is created, and there is no setter, so it is
     * fixed for the adapter's life.
     */
    private Boolean mCanEdit;// 是否可编辑

    public OthersExperienceAdapter(Context context, List<ExperienceInfo> datas,Boolean canEdit) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.mCanEdit =canEdit;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public void setChamberInfo(ChamberInfo info) {
        this.mChamberInfo = info;
    }

    public void setConsanguinityInfo(String value) {
        this.mConsanguinityValue = value;
    }

    public void setIntimacyValue(String value) {
        this.mIntimacyValue = value;
    }

    public void setFamilyId(String familyId) {
        this.mFamilyId = familyId;
    }

    public void setItemClick(OtherExperienceListViewHolder.OnItemClick itemClick) {
        this.mItemClick = itemClick;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            View view = mLayoutInflater.inflate(R.layout.head_others_experience, parent, false);
            return new OtherExperienceHeaderViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_ohter_experience, parent, false);
            return new OtherExperienceListViewHolder(view,mCanEdit);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OtherExperienceHeaderViewHolder) {
            OtherExperienceHeaderViewHolder headHolder = (OtherExperienceHeaderViewHolder) holder;
            headHolder.setUserInfo(this.mUserInfo);
            headHolder.setFamilyId(this.mFamilyId);
            headHolder.setConsanguinityValue(mConsanguinityValue);
            headHolder.setintimacyValue(mIntimacyValue);
            headHolder.setChamberInfo(this.mChamberInfo);
            headHolder.setData(mContext);
        } else if (holder instanceof OtherExperienceListViewHolder) {
            OtherExperienceListViewHolder listHolder = (OtherExperienceListViewHolder) holder;
            // Shifts past the header: with two experiences the count is 3, and position 2 reads
            // mDatas.get(1).
            ExperienceInfo item = this.mDatas.get(position - HEADVIEW_SIZE);
            listHolder.setItemClick(mItemClick);
            listHolder.setData(mContext, position - HEADVIEW_SIZE, item);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size() + HEADVIEW_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        } else {
            return TYPE_OTHER;
        }
    }


}
