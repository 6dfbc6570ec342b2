/*
 * Callbacks for gallery page changes; each one is given the number of the page concerned.
 */
package com.android.openstar.listener;

/**
 * 册谱相册页的操作：新增页、删除页、页面设置
 */
public interface GalleryOperationListener {

    void onNewPage(int page);

    void onDeletePage(int page);

    void onPageSettingChanged(int page);
}
