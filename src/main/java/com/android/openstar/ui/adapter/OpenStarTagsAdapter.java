/*
 * Feeds FamilyInfo entries to a tag cloud view as avatar-and-name tags. getView inflates tag_item
 * and fills it through setViewData, which stores the FamilyInfo in the view's tag. The shared
 * click listener reads that tag back and passes it to IOnListClickListener.onItemClick(Object).
 */
package com.android.openstar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.widget.tagcloudview.TagsAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OpenStarTagsAdapter extends TagsAdapter {
    /**
     * Owned by the adapter: setDataList copies entries into it, while getDataList returns this
     * live list.
     */
    private final List<FamilyInfo> mDatas = new ArrayList<>();
    private IOnListClickListener mListClick;

    @Override
    public void onThemeColorChanged(View view, int position, float degree) {
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tag_item, parent, false);
        FamilyInfo bean = mDatas.get(position);
        setViewData(context, bean, view);
        return view;
    }

    @Override
    public void setViewData(Context context, FamilyInfo bean, View view) {
        String displayName = bean.getAutoName();
        String imageUrl = bean.getAvatar();
        TextView nameTv = view.findViewById(R.id.tv_user_name);
        CircleImageView ortherIv = view.findViewById(R.id.im_user_avatar);
        view.setTag(bean);
        view.setOnClickListener(mClick);
        nameTv.setText(displayName);
        // Selecting the TextView is what lets a marquee ellipsize, if the layout sets one, scroll
        // long names.
        nameTv.setSelected(true);
        GlideApp.with(context).load(imageUrl).placeholder(R.drawable.tagcloudiv).error(R.drawable.tagcloudiv).dontAnimate().into(ortherIv);
    }

    @Override
    public void changeData(int position, FamilyInfo bean) {
        // Removing and then adding at the same index replaces the entry in place; an index outside
        // the list throws.
        mDatas.remove(position);
        mDatas.add(position, bean);
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getPopularity(int num) {
        // Returns the remainder of the count: 7 gives 2 and 10 gives 0. A negative count gives a
        // negative result, so -3 stays -3.
        return num % 5;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dropped until setListClick has been called.
            if (mListClick != null) {
                FamilyInfo bean = (FamilyInfo) v.getTag();
                mListClick.onItemClick(bean);
            }
        }
    };

    public List<FamilyInfo> getDataList() {
        return mDatas;
    }

    public void setDataList(List<FamilyInfo> dataList) {
        mDatas.clear();
        mDatas.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setListClick(IOnListClickListener mListClick) {
        this.mListClick = mListClick;
    }

}
