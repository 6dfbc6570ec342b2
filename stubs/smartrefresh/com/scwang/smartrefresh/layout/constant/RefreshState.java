/* Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves. */
package com.scwang.smartrefresh.layout.constant;

/**
 * 刷新布局的状态
 */
public enum RefreshState {
    /** 空闲 */
    None,
    /** 正在刷新 */
    Refreshing,
    /** 正在加载更多 */
    Loading
}
