/* Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 刷新布局对外的操作，刷新、加载监听回调时交给调用者
 */
public interface RefreshLayout {

    /**
     * 当前状态：空闲、刷新中或加载中
     */
    RefreshState getState();

    /**
     * 结束刷新
     */
    void finishRefresh();

    /**
     * 结束加载更多
     */
    void finishLoadMore();
}
