/*
 * Presets the base grid decoration by calling size(1, 1) and drawMode(DRAW_MODE_ALL) once in the
 * constructor.
 */
package com.android.openstar.widget.customizeview;

import android.content.Context;

/**
 * 网格列表四周和格子之间都留 1dp 的间距
 */
public class DividerGridItemDecoration extends com.android.openstar.widget.DividerGridItemDecoration {

    public DividerGridItemDecoration(Context context) {
        size(1, 1);
        drawMode(DRAW_MODE_ALL);
    }
}
