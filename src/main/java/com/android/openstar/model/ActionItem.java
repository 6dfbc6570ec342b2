package com.android.openstar.model;

/**
 * 朋友圈弹出菜单 (SnsPopupWindow) 的一项
 */
public class ActionItem {
    public int mDrawable; // 图标资源 id, 已赞时为 1
    public String mTitle;

    public ActionItem(int drawable, String title) {
        this.mDrawable = drawable;
        this.mTitle = title;
    }
}
