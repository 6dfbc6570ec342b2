package com.android.openstar.listener;

/**
 * 列表项的监听
 */
public interface RecycleViewItemListener {
}
