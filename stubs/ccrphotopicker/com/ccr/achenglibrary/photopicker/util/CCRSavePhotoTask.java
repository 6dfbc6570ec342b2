/* Replacement for the CCR photo picker of AchengLibrary (com.ccr.achenglibrary.photopicker), which no registry here serves. */
package com.ccr.achenglibrary.photopicker.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把 Bitmap 存成 JPEG 文件，完成后提示保存结果
 */
public class CCRSavePhotoTask extends CCRAsyncTask<Void, Void> {

    private final File mNewFile;
    private Bitmap mBitmap;
    private boolean mSaved;

    public CCRSavePhotoTask(Callback<Void> callback, Context context, File newFile) {
        super(callback);
        mNewFile = newFile;
    }

    /**
     * 设置要保存的图片并开始保存
     */
    public void setBitmapAndPerform(Bitmap bitmap) {
        mBitmap = bitmap;
        execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        mNewFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mNewFile)) {
            mSaved = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            mSaved = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        CCRPhotoPickerUtil.showSafe(mSaved ? "图片已保存到 " + mNewFile.getParent() : "保存图片失败");
        super.onPostExecute(result);
    }
}
