/* Replacement for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry here serves. */
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载引擎，由使用者提供（如用 Glide 实现）
 */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
