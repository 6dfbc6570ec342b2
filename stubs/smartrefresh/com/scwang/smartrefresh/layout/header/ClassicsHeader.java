/* Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

/**
 * 经典刷新头：浮在内容顶部的一行文字，由 SmartRefreshLayout 按状态显示
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        super(context);
    }
}
