/*
 * Holder for a feed item with an image grid; it adds nothing beyond passing its view to
 * CircleViewHolder.
 */
package com.android.openstar.ui.activity.viewholder;

import android.view.View;

/**
 * 带九宫格图片的动态
 */
public class ImageViewHolder extends CircleViewHolder {

    public ImageViewHolder(View itemView) {
        super(itemView);
    }
}
