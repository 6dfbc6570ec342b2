/*
 * Plain LinearLayout with only the XML inflation constructor, so it can be declared in layouts but
 * not created in code.
 */
package com.android.openstar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 经验贴的图片区（ex_viewstub_imgbody 里的 multiImagView）；图片由九宫格控件显示，这里只占位
 */
public class ExperienceMultiImageView extends LinearLayout {

    public ExperienceMultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
