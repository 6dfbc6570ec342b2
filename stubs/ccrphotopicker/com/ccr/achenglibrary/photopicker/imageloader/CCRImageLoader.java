/* Replacement for the CCR photo picker of AchengLibrary (com.ccr.achenglibrary.photopicker), which no registry here serves. */
package com.ccr.achenglibrary.photopicker.imageloader;

import android.graphics.Bitmap;

/**
 * 图片加载的回调定义，加载由 CCRImage 完成
 */
public final class CCRImageLoader {

    private CCRImageLoader() {
    }

    /**
     * 下载图片的结果
     */
    public interface DownloadDelegate {
        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String url);
    }
}
