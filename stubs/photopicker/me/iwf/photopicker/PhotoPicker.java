/* Replacement for PhotoPicker (me.iwf.photopicker), which no registry here serves. */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * 从相册选图：builder() 设置后 start(activity)，结果在 onActivityResult 中，
 * requestCode 为 REQUEST_CODE，选中的路径在 KEY_SELECTED_PHOTOS（ArrayList&lt;String&gt;）
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        private final Intent mIntent = new Intent();

        /**
         * 最多选几张
         */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mIntent.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        /**
         * 是否在第一格显示 "拍照"
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mIntent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        /**
         * 是否可以长按查看大图
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mIntent.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public void start(Activity activity) {
            mIntent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(mIntent, REQUEST_CODE);
        }
    }
}
