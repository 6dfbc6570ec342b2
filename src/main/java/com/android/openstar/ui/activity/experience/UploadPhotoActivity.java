/*
 * Lets the user take one photo with a camera app or pick up to 30 from the gallery, then uploads
 * them one at a time and files the returned URLs into an album for the member passed in. A
 * selection result fills mUploadList and calls startUpload(0). Each image is compressed by Luban
 * into the temp directory and posted as multipart, and its URL is appended to mFinishUploadList.
 * The next index is started only from that callback, so the steps run strictly in sequence. Past
 * the last index, getAlbumList reuses the first album or doCreateAlbum makes one, and doSavePhoto
 * sends the joined URLs.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.model.AlbumInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadPhotoActivity extends BaseActivity {
    /**
     * Marks the camera result so onActivityResult can tell it apart from the picker result.
     */
    private final static int REQUEST_CODE_TAKE_PHOTO = 100;
    private static final String KEY_MEMBER_ID = "key_member_id";

    /**
     * Camera output file, named from the creation time in milliseconds and created once in
     * initData, so a second photo in the same activity overwrites the first. Its parent directory
     * is also the compression target and is cleared in onDestroy.
     */
    private File mTempFile;

    /**
     * Local paths queued for upload, indexed by the position passed through startUpload; replaced
     * on each new selection.
     */
    private List<String> mUploadList;
    /**
     * Server URLs of images that uploaded with a non-empty URL, in upload order; a skipped or
     * failed image leaves no entry, so indices here need not match mUploadList.
     */
    private List<String> mFinishUploadList;

    /**
     * Member whose album receives the photos; passed to createAlbum and doSavePhoto, while
     * getAlbumList looks albums up with the member id from PrefUtils instead.
     */
    private String memberId;

    private TextView tvTake;
    private TextView tvSelect;
    private TextView tvCancel;

    /**
     * Opens this screen with no transition animation; memberId is read back in initData.
     */
    public static void show(Activity from, String memberId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_MEMBER_ID, memberId);
        intent.setClass(from, UploadPhotoActivity.class);
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_upload_photo;
    }

    @Override
    protected void initData() {
        super.initData();
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);

        String tempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        // Only the file object is made here; the camera app writes the actual image later.
        mTempFile = new File(tempPath, System.currentTimeMillis() + ".jpg");
        // 创建Temp目录
        FileUtils.createdirectory(tempPath);

        mUploadList = new ArrayList<>();
        mFinishUploadList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvTake = (TextView) findViewById(R.id.tv_take);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTake.setOnClickListener(mClick);
        tvSelect.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);
    }

    /**
     * Shown when the server reports it is out of space. Either button dismisses the dialog and
     * closes this activity; confirm first opens the buy screen for the star id stored in
     * preferences.
     */
    private void showBuyTipsDialog() {
        String starId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog tipsDialog = new CustomizeTipsAlertDialog(this);
        tipsDialog.setTitle(getString(R.string.dialog_buy_star_title));
        tipsDialog.setContent(getString(R.string.dialog_buy_star_content));
        tipsDialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        tipsDialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        tipsDialog.setClick(v -> {
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                MineBuyActivity.show(UploadPhotoActivity.this, starId, true);
            }
            tipsDialog.dismiss();
            finish();
        });
        tipsDialog.show();
    }

    /**
     * Shared handler for the three buttons, dispatched by view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_take) {
                doTakePhoto();
            } else if (id == R.id.tv_select) {
                doSelectPhoto();
            } else if (id == R.id.tv_cancel) {
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };

    /**
     * Starts the picker for up to 30 images without its own camera tile; the chosen paths come
     * back in onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    private void doSelectPhoto() {
        PhotoPicker.builder()
                .setPhotoCount(30)
                .setShowCamera(false)
                .setPreviewEnabled(true)
                .start(this);
    }

    /**
     * Asks a camera app to write the image into mTempFile through the URI from PermissionsHelper;
     * the grant flags let that app write to it. If no app handles the intent, nothing starts and
     * no message is shown.
     */
    private void doTakePhoto() {
        Uri uri = PermissionsHelper.getFileUri(this, mTempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * One step of the upload chain: each call handles one index and the next call comes from a
     * callback, so only one image is in flight. With three paths where the second is missing:
     * index 0 compresses and uploads, index 1 toasts and moves straight to 2, index 2 uploads,
     * then index 3 equals the size and the album step begins.
     */
    private void startUpload(int position) {
        if (position >= mUploadList.size()) {
            getAlbumList();
            return;
        }

        String path = mUploadList.get(position);
        File file = new File(path);
        // A missing file is skipped rather than ending the batch; the toast counts from 1.
        if (!file.exists()) {
            ToastMaster.toast("第" + (position + 1) + "张图片不存在");
            startUpload(position + 1);
            return;
        }

        doCompressPicture(file, position);
    }

    /**
     * Luban writes the compressed copy into the temp directory, so onDestroy removes it too.
     * ignoreBy(100) sets the size in kilobytes below which Luban leaves an image uncompressed. The
     * callback's own index is ignored; position from the caller decides which step follows.
     */
    private void doCompressPicture(File file, final int position) {
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理第" + (position + 1) + "张图片...", false);
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        doUpload(file, position);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("第" + (position + 1) + "张图片处理失败");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * Posts one file as the form field named file; the URL in the response is what gets saved
     * later, not the local path.
     */
    private void doUpload(File file, final int position) {
        showProgress("正在上传第" + (position + 1) + "张...", false);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        bodyBuilder.addFormDataPart("file", file.getName(), requestBody);
        MultipartBody body = bodyBuilder.build();
        ServiceClient.getService().doUpload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo uploadInfo = result.getData();
                        // Only a non-empty URL counts as success; a null payload or blank URL is
                        // routed to onError, which also advances the chain, so one bad upload does
                        // not stop the rest.
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                mFinishUploadList.add(url);
                                startUpload(position + 1);
                                return;
                            }
                        }
                        onError("第" + (position + 1) + "张图片上传失败");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);

                        // Continuing after an error means the album step still runs even if every
                        // upload failed; doSavePhoto handles that case.
                        startUpload(position + 1);
                    }
                });
    }

    /**
     * Picks the target album: the first one the server returns, or a newly created one when the
     * list is null or empty.
     */
    private void getAlbumList() {
        String accessToken = PrefUtils.getAccessToken();
        String mineId = PrefUtils.getMemberId();
        ServiceClient.getService().getAlbumList(accessToken, mineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<AlbumInfo>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<AlbumInfo>> result) {
                        List<AlbumInfo> albumList = result.getData();
                        if (albumList != null && !albumList.isEmpty()) {
                            AlbumInfo albumInfo = albumList.get(0);
                            String albumId = albumInfo.getId();
                            doSavePhoto(albumId);
                        } else {
                            doCreateAlbum();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

    private void doCreateAlbum() {
        String accessToken = PrefUtils.getAccessToken();
        // The new album is named by the current date from DateTimeUtils.
        String name = DateTimeUtils.getEnDate();
        ServiceClient.getService().createAlbum(accessToken, name, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<AlbumInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<AlbumInfo> result) {
                        AlbumInfo info = result.getData();
                        String albumId = info.getId();
                        if (!TextUtils.isEmpty(albumId)) {
                            doSavePhoto(albumId);
                        } else {
                            onError("创建相册失败");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        // The server message text is compared exactly to choose between the buy
                        // dialog and a plain toast; any other wording shows a toast.
                        if ("剩余空间不足，请购买更多空间".equals(errorMsg)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(errorMsg);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * Joins the uploaded URLs with commas and no trailing separator, so [a, b, c] becomes a,b,c.
     * An empty list yields an empty string, which ends the flow with a toast instead of a request.
     */
    private void doSavePhoto(String albumId) {
        StringBuilder photoUrls = new StringBuilder();
        for (int i = 0; i < mFinishUploadList.size(); i++) {
            String url = mFinishUploadList.get(i);
            photoUrls.append(url);
            if (i < mFinishUploadList.size() - 1) {
                photoUrls.append(",");
            }
        }
        String urls = photoUrls.toString();
        if (TextUtils.isEmpty(urls)) {
            ToastMaster.toast("图片上传失败，请重新选择");
            hideProgress();
            return;
        }
        showProgress("正在保存已上传的图片...", false);

        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService().doSavePhoto(accessToken, albumId, urls, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // Code 1 is treated as saved; any other code goes through onError with the
                        // server message, so an out-of-space reply here also opens the buy dialog.
                        if (result.getCode() == 1) {
                            ToastMaster.toast("保存成功");
                            hideProgress();

                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            onError(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        if ("剩余空间不足，请购买更多空间".equals(errorMsg)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(errorMsg);
                        }
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the temp directory shared by the camera output and the compressed copies.
        DataCleanManager.deleteFilesByDirectory(new File(mTempFile.getParent()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns before the lists are touched; a successful one queues just
        // mTempFile and resets both lists.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            String path = mTempFile.getAbsolutePath();

            mUploadList.clear();
            mFinishUploadList.clear();
            mUploadList.add(path);

            startUpload(0);
        } else if (Activity.RESULT_OK == resultCode) {
            if (PhotoPicker.REQUEST_CODE == requestCode) {
                if (data != null) {
                    List<String> photoList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // Picker results replace the queue only when at least one path came back; a
                    // null or empty result leaves the earlier lists as they were.
                    if (photoList != null && !photoList.isEmpty()) {
                        mUploadList.clear();
                        mFinishUploadList.clear();
                        mUploadList.addAll(photoList);

                        startUpload(0);
                    }
                }
            }
        }
    }
}
