/* Replacement for PhotoPicker (me.iwf.photopicker), which no registry here serves. */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 预览（并可删除）一组图片：结果在 onActivityResult 中，requestCode 为 REQUEST_CODE，
 * 剩下的图片在 PhotoPicker.KEY_SELECTED_PHOTOS
 */
public class PhotoPreview {

    public static final int REQUEST_CODE = 666;

    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";
    static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {

        private final Intent mIntent = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            mIntent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            mIntent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        /**
         * 是否显示 "删除"（默认显示）
         */
        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            mIntent.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            return this;
        }

        public void start(Activity activity) {
            mIntent.setClass(activity, PhotoPagerActivity.class);
            activity.startActivityForResult(mIntent, REQUEST_CODE);
        }
    }
}
