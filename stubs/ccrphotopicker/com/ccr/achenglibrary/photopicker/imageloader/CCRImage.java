/* Replacement for the CCR photo picker of AchengLibrary (com.ccr.achenglibrary.photopicker), which no registry here serves. */
package com.ccr.achenglibrary.photopicker.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ccr.achenglibrary.photopicker.util.CCRPhotoPickerUtil;

/**
 * 用 Glide 显示、下载图片（网址或本地路径）
 */
public class CCRImage {

    public static void display(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).into(imageView);
    }

    /**
     * 下载成 Bitmap，结果在主线程回调
     */
    public static void download(final String path, final CCRImageLoader.DownloadDelegate delegate) {
        Glide.with(CCRPhotoPickerUtil.getApp()).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                delegate.onSuccess(path, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                delegate.onFailed(path);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
