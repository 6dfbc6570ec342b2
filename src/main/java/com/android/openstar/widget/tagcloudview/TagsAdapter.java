/*
 * Abstract data source for TagCloudView. Subclasses supply the count, views and per-item data, and
 * the cloud registers itself as the single listener. notifyDataSetChanged makes the cloud rebuild
 * every tag, while notifyItemChanged swaps one new item in, cycling through the positions in turn.
 */
package com.android.openstar.widget.tagcloudview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.openstar.model.FamilyInfo;

/**
 * 标签云的适配器：提供每个标签的 View，数据变化时通知 TagCloudView
 */
public abstract class TagsAdapter {

    private OnDataSetChangeListener onDataSetChangeListener;
    //下一个被替换的位置，轮流替换云中的标签
    private int mChangePosition = 0;

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    public abstract Object getItem(int position);

    public abstract int getPopularity(int position);

    /**
     * 标签转到球面不同位置时回调，degree 为标签的远近 (0 最远, 1 最近)
     */
    public abstract void onThemeColorChanged(View view, int position, float degree);

    public abstract void setViewData(Context context, FamilyInfo bean, View view);

    public abstract void changeData(int position, FamilyInfo bean);

    /**
     * 全部数据变化，重新生成标签
     */
    public final void notifyDataSetChanged() {
        if (onDataSetChangeListener != null) {
            onDataSetChangeListener.onChange();
        }
    }

    /**
     * 用新成员轮流替换云中的一个标签
     */
    public void notifyItemChanged(FamilyInfo bean) {
        // With no tags there is nothing to replace, and the position is left unchanged.
        if (getCount() == 0) {
            return;
        }
        // Wraps to the start after the last tag or after the count shrinks; with 3 tags,
        // successive calls replace positions 0, 1, 2, 0.
        if (mChangePosition >= getCount()) {
            mChangePosition = 0;
        }
        // Updates the adapter's data before the cloud redraws that child.
        changeData(mChangePosition, bean);
        if (onDataSetChangeListener != null) {
            onDataSetChangeListener.onItemChange(mChangePosition, bean);
        }
        mChangePosition++;
    }

    void setOnDataSetChangeListener(OnDataSetChangeListener listener) {
        onDataSetChangeListener = listener;
    }

    interface OnDataSetChangeListener {
        void onChange();

        void onItemChange(int position, FamilyInfo bean);
    }
}
