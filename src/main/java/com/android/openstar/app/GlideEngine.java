/*
 * Image loader for PictureSelector, backed by Glide. It does full loads, loads sized to a given
 * width and height, and square center-cropped thumbnails for album covers (180 px) and grid cells
 * (200 px). One shared instance is created on the first createGlideEngine call and returned after
 * that.
 */
package com.android.openstar.app;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * PictureSelector 的图片加载引擎（Glide 加载）
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine sInstance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        // The constructor is private, so this lazy check is the only place an instance is made.
        if (sInstance == null) {
            sInstance = new GlideEngine();
        }
        return sInstance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 按指定大小加载图片（预览）
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        // override makes Glide decode for a maxWidth by maxHeight target instead of the
        // ImageView's own size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        // asBitmap decodes a single frame, so an animated file shows as a still cover.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    /**
     * 加载图片列表的缩略图
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        // Pauses the Glide requests tied to this context until resumeRequests is called for it, so
        // the two should come in pairs.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
