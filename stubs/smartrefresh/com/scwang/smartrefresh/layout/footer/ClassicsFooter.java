/* Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.widget.TextView;

/**
 * 经典加载尾：浮在内容底部的一行文字，由 SmartRefreshLayout 按状态显示
 */
public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
    }
}
