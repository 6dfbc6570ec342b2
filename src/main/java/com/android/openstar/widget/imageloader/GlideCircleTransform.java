package com.android.openstar.widget.imageloader;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide 圆形头像变换
 */
public class GlideCircleTransform extends CircleCrop {
}
