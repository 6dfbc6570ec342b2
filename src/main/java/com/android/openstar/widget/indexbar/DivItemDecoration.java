/*
 * Sets the divider height through size(height) and stores lastItemDecorated in the inherited
 * mDrawLast field.
 */
package com.android.openstar.widget.indexbar;

import com.android.openstar.widget.DividerLinearItemDecoration;

/**
 * 列表项之间的分隔，height 单位 dp，lastItemDecorated 为 true 时最后一项下面也画
 */
public class DivItemDecoration extends DividerLinearItemDecoration {

    public DivItemDecoration(int height, boolean lastItemDecorated) {
        size(height);
        mDrawLast = lastItemDecorated;
    }
}
