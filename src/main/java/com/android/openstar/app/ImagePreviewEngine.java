/*
 * Gives MNImageBrowser a loader that draws the image at url into the given view with Glide, using
 * Glide's default sizing.
 */
package com.android.openstar.app;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.maning.imagebrowserlibrary.ImageEngine;

/**
 * 图片浏览器（MNImageBrowser）的图片加载引擎：Glide 加载
 */
public class ImagePreviewEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
