/*
 * Generic base adapter that holds a single data object of any type T and an item listener, both
 * assigned through setters and read by subclasses through protected fields.
 */
package com.android.openstar.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.listener.RecycleViewItemListener;

public abstract class BaseExperienceAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected T datas;

    public T getDatas() {
        return datas;
    }


    public void setDatas(T datas) {
        this.datas = datas;
    }

    protected RecycleViewItemListener itemListener;

    public void setItemListener(RecycleViewItemListener itemListener) {
        this.itemListener = itemListener;
    }

}
