/*
 * Runs a single video-posting flow: pick a video from the media library, use its first frame as a
 * cover image, upload the cover, upload the video, then save a record linking both uploaded URLs
 * to the member. Control moves through chained callbacks: the picker result starts cover
 * extraction, the Luban compression callback starts the cover upload, and the cover upload's
 * success opens the video upload dialog. The dialog's success then triggers the save request.
 * Every failure branch, and every success that has no further step, ends by calling finish(). A
 * scratch directory created in initData holds the cover files and is emptied in onDestroy.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.ui.dialog.UploadDialog;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadVideoActivity extends BaseActivity {

    /**
     * Intent extra key under which show() passes the member id that initData reads back.
     */
    private static final String KEY_MEMBER_ID = "key_member_id";
    private static final int REQUEST_CODE_SELECT_VIDEO = 101;

    /**
     * Scratch directory for the extracted cover JPEG and Luban's compressed copy; created in
     * initData and its files deleted in onDestroy.
     */
    private String mTempPath;
    /**
     * Member the saved video is attached to; sent as the last argument of createVideo.
     */
    private String memberId;

    /**
     * Starts the activity with no transition animation, because overridePendingTransition(0, 0)
     * runs right after startActivity.
     */
    public static void show(Activity activity, String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, UploadVideoActivity.class);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        // Read here because doSaveVideo, the last step of the chain, sends this id.
        this.memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        this.mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        // Created before the picker opens so that saveBitmapToJpg and Luban can write into it
        // later.
        FileUtils.createdirectory(mTempPath);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Opens the picker as soon as the view is set up; the rest of the flow runs from
        // onActivityResult.
        doSelectVideo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or missing data finishes the activity right away.
        if (RESULT_OK == resultCode && REQUEST_CODE_SELECT_VIDEO == requestCode && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastMaster.toast("视频不存在");
                finish();
                return;
            }

            // Turns the content Uri into a file path, because MediaMetadataRetriever and Luban
            // below need a File.
            String path = ImageUtils.getContentImage(this, uri);

            doCompressVideo(new File(path));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
    }

    private void doSelectVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
    }


    /**
     * Builds the cover and duration for the later save request, then compresses the cover; the
     * original video file is only carried forward for the second upload.
     */
    private void doCompressVideo(File videoFile) {
        final String duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File tempFile;
        try {
            retriever.setDataSource(videoFile.getPath());
            // getFrameAtTime() with no argument returns a representative frame, which becomes the
            // cover; a null frame aborts the flow below.
            Bitmap cover = retriever.getFrameAtTime();

            // Duration is in milliseconds; dropping the last three digits gives seconds
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Values of three characters or fewer become "0". For example, "12345" gives "12" and
            // "850" gives "0".
            duration = time.length() > 3 ? time.substring(0, time.length() - 3) : "0";

            if (cover == null) {
                ToastMaster.toast("视频上传失败");
                hideProgress();
                finish();
                return;
            }

            // A millisecond timestamp name keeps covers from repeated runs from colliding in the
            // scratch directory.
            String iconPath = System.currentTimeMillis() + ".jpg";
            tempFile = ImageUtils.saveBitmapToJpg(cover, mTempPath, iconPath);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Luban.with(this)
                .load(tempFile)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        hideProgress();
                        // Passes the compressed cover, the duration string and the original video
                        // on to the upload chain.
                        doUploadVideo(file, duration, videoFile);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("视频上传失败");
                        hideProgress();
                        finish();
                    }
                }).launch();
    }

    /**
     * Here url is the cover URL from the first upload and time is the duration; the dialog uploads
     * the video file itself and reports back through the listener.
     */
    private void showUploadDialog(String url, String time, File file) {
        new UploadDialog(this, "http://app.upload-host.example/index.php/api/upload/upload", file,
                new UploadDialog.UploadDialogListener() {
            @Override
            public void uploadSuccess(ResponseBody body) {
                if (body != null) {
                    try {
                        String result = body.string();
                        Type type = new TypeToken<ServiceResult<UploadInfo>>() {
                        }.getType();
                        ServiceResult<UploadInfo> imageInfo = new GsonBuilder().create().fromJson(result, type);
                        // Only code 1 with a non-empty URL goes on to doSaveVideo; any other code
                        // shows the server message and finishes.
                        if (imageInfo.getCode() == 1) {
                            UploadInfo uploadInfo = imageInfo.getData();
                            if (uploadInfo != null) {
                                String resultUrl = uploadInfo.getUrl();
                                if (!TextUtils.isEmpty(resultUrl)) {
                                    doSaveVideo(url, time, resultUrl);
                                    return;
                                }
                            }
                        } else {
                            ToastMaster.toast(imageInfo.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastMaster.toast("视频上传失败");
                    }
                    // Reached on a non-1 code, on a missing or empty URL (with no toast), or on a
                    // parse error; a null body skips this block entirely and leaves the activity
                    // open.
                    finish();
                }
            }

            @Override
            public void uploadFailure() {
                finish();
            }
        }).show();
    }

    /**
     * Shown only when the save fails with the out-of-space message; either button dismisses the
     * dialog and closes this activity, and confirm also opens the purchase screen for the stored
     * star id.
     */
    private void showBuyTipsDialog() {
        final String starId = PrefUtils.getOpenStarId();
        final CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle(getString(R.string.dialog_buy_star_title));
        dialog.setContent(getString(R.string.dialog_buy_star_content));
        dialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        dialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        dialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                MineBuyActivity.show(this, starId, true);
            }
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * Uploads the compressed cover as multipart part "file"; the upload's progress feeds the
     * progress display through setProgress.
     */
    private void doUploadVideo(File file, String time, File videoFile) {
        showProgress("上传中...", false);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("multipart/form-data");

        RequestBody requestBody = OnProgressRequestBody.create(mediaType, file,
                new IOnProgressListener() {
                    @Override
                    public void onProgress(long progress, long total) {
                        setProgress(progress, total);
                    }
                });

        builder.addFormDataPart("file", file.getName(), requestBody);
        MultipartBody body = builder.build();
        ServiceClient.getService()
                .doUpload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> body) {
                        UploadInfo uploadInfo = body.getData();
                        if (uploadInfo != null) {
                            String resultUrl = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(resultUrl)) {
                                // A non-empty cover URL moves on to the video upload; otherwise
                                // the flow drops through to onError below.
                                showUploadDialog(resultUrl, time, videoFile);
                                return;
                            }
                        }
                        // Calls this observer's own onError, so a missing URL gets the same toast,
                        // hide and finish as a request failure.
                        onError("视频上传失败");
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                        finish();
                    }

                });
    }

    /**
     * Final step: sends the cover URL, duration, video URL and member id with the stored access
     * token.
     */
    private void doSaveVideo(String url, String time, String videoUrl) {
        showProgress("保存中...", false);
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .createVideo(accessToken, url, "", time, videoUrl, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("保存成功");
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        hideProgress();
                        // This exact server message switches from a toast to the purchase prompt,
                        // and finish() is left to that dialog's click handler.
                        if ("剩余空间不足，请购买更多空间".equals(msg)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(msg);
                            finish();
                        }
                    }
                });
    }

}
