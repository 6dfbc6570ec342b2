/*
 * Lets the user take a photo, or also record a video, with the system camera app, and returns the
 * file to the caller that used show. Each button press creates a time-named file in the app's temp
 * directory and passes its Uri to the camera. mFile is saved across recreation, so the result can
 * still find the file. When the camera returns RESULT_OK and the file exists, the photo File, or
 * the video path plus a JPEG of one frame as a cover, goes into the result, and the activity
 * finishes.
 */
package com.android.openstar.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 拍照或录像（系统相机）：照片以 CAMERA_PHOTO_KEY（File）返回；
 * 录像以 CAMERA_VIDEO_URL_KEY（视频路径）返回，并以 CAMERA_PHOTO_KEY 返回视频的封面
 */
public class CameraActivity extends BaseActivity {

    public static final String CAMERA_PHOTO_KEY = "camera_photo";
    public static final String CAMERA_VIDEO_URL_KEY = "camera_video_url";

    private static final String KEY_TYPE = "key_type";
    //只能拍照（257）；259 可拍照或录像
    private static final int TYPE_ONLY_CAPTURE = 257;
    //调用者在 onActivityResult 中接收结果的 requestCode
    private static final int REQUEST_CODE_CAMERA = 120;
    /**
     * Request codes for the system camera intents, used by onActivityResult to tell a photo result
     * from a video result.
     */
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_VIDEO = 2;

    /**
     * mTempPath is the temp directory under the app's external files dir, created in initData.
     * mFile is the file the camera app is asked to write.
     */
    private String mTempPath;
    private File mFile;

    /**
     * @param type 257：只能拍照；259：拍照或录像
     */
    public static void show(Activity activity, int type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initData() {
        super.initData();
        mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        FileUtils.createdirectory(mTempPath);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("拍摄");
        findViewById(R.id.tv_camera_photo).setOnClickListener(v ->
                startCamera(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", REQUEST_CODE_PHOTO));
        View videoView = findViewById(R.id.tv_camera_video);
        videoView.setOnClickListener(v ->
                startCamera(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", REQUEST_CODE_VIDEO));
        // An intent without the type extra counts as photo only, so the video button is hidden.
        if (getIntent().getIntExtra(KEY_TYPE, TYPE_ONLY_CAPTURE) == TYPE_ONLY_CAPTURE) {
            videoView.setVisibility(View.GONE);
        }
    }

    private void startCamera(String action, String suffix, int requestCode) {
        // A new file is named for each press, using the current time in milliseconds plus the
        // suffix.
        mFile = new File(mTempPath, System.currentTimeMillis() + suffix);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PermissionsHelper.getFileUri(this, mFile));
        // If no app can handle the intent, a toast is shown and no camera is started.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastMaster.toast("没有可用的相机");
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The system may destroy this activity while the camera app is in front. Saving the path
        // lets onActivityResult find the file after recreation.
        if (mFile != null) {
            outState.putString("camera_file", mFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("camera_file");
        if (path != null) {
            mFile = new File(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a file that is missing or was never written, returns early
        // without finishing, so this screen stays open.
        if (resultCode != RESULT_OK || mFile == null || !mFile.exists()) {
            return;
        }
        Intent result = new Intent();
        if (requestCode == REQUEST_CODE_PHOTO) {
            // The File object itself goes into the extra as a Serializable.
            result.putExtra(CAMERA_PHOTO_KEY, mFile);
        } else if (requestCode == REQUEST_CODE_VIDEO) {
            result.putExtra(CAMERA_VIDEO_URL_KEY, mFile.getAbsolutePath());
            //视频封面
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mFile.getAbsolutePath());
            // getFrameAtTime with no arguments returns a frame the retriever chooses. A null
            // bitmap leaves the result without a cover extra.
            Bitmap bitmap = retriever.getFrameAtTime();
            // release is declared to throw IOException on newer platform versions, so the call has
            // to be wrapped.
            try {
                retriever.release();
            } catch (IOException e) {
            }
            if (bitmap != null) {
                result.putExtra(CAMERA_PHOTO_KEY, ImageUtils.saveBitmapToJpg(bitmap, mTempPath, System.currentTimeMillis() + ".jpg"));
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
