/*
 * Lets the user write a text entry with photos and save it as an experience record for the member
 * id passed to show. Photos picked from the grid are compressed one at a time into a temp
 * directory and appended to the shared mPhotoList that backs the adapter. Saving walks that list,
 * uploads each photo that has no URL yet, then sends the text and the comma-joined URLs. Each step
 * starts the next from its async callback, so compression, upload and creation run strictly in
 * sequence. On success it posts an ExperienceChangeEvent and finishes; files in the temp directory
 * are deleted in onDestroy.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.event.ExperienceChangeEvent;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.adapter.PhotoListAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerGridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ReleaseExperienceActivity extends BaseActivity {
    /**
     * Intent extra key; show writes the id under it and initData reads it back into mMemberId,
     * which createExperience sends.
     */
    private static final String KEY_MEMBER_ID = "key_member_id";

    /**
     * Directory that Luban writes compressed copies into; it is created in initData and its files
     * are deleted in onDestroy.
     */
    private String mTempPath;
    private String mMemberId;

    private EditText etContent;

    private RecyclerView rvPhotoList;

    private PhotoListAdapter mPhotoAdapter;
    /**
     * Shared by the adapter, the compress, upload and create steps, and the click listener. Each
     * UploadInfo holds a local path, and a URL once uploaded.
     */
    private List<UploadInfo> mPhotoList;

    public static void show(Activity from, String pageId) {
        Intent intent = new Intent();
        intent.setClass(from, ReleaseExperienceActivity.class);
        intent.putExtra(KEY_MEMBER_ID, pageId);
        from.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_release_experience;
    }

    @Override
    protected void initData() {
        super.initData();
        mMemberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        // 创建Temp目录
        FileUtils.createdirectory(mTempPath);

        // The adapter receives this same list instance, so every later add, remove or clear must
        // be followed by notifyDataSetChanged.
        mPhotoList = new ArrayList<>();
        mPhotoAdapter = new PhotoListAdapter(this, mPhotoList);
        mPhotoAdapter.setListClick(mListClick);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        etContent = (EditText) findViewById(R.id.et_content);
        rvPhotoList = (RecyclerView) findViewById(R.id.rv_photo_list);
        // Photos are shown three per row.
        rvPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotoList.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
        rvPhotoList.setAdapter(mPhotoAdapter);
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView tvAction = (TextView) findViewById(R.id.tv_toolbar_action);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("记录经历");

        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText("保存");
        tvAction.setOnClickListener(mClick);
    }

    /**
     * Shown only when createExperience fails with the out-of-space message. Confirm opens the
     * purchase page for the stored star id, and either button dismisses the dialog.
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
                MineBuyActivity.show(ReleaseExperienceActivity.this, starId, true);
            }
            tipsDialog.dismiss();
        });
        tipsDialog.show();
    }

    /**
     * Compresses photoList[position], then calls itself with position + 1 from the listener, so
     * only one compression runs at a time. For three picked photos it runs positions 0, 1 and 2,
     * then position 3 refreshes the grid and hides progress. A failed photo is skipped with a
     * toast, so the list may gain fewer entries than were picked.
     */
    private void doCompressPicture(final List<String> photoList, final int position) {
        if (position >= photoList.size()) {
            mPhotoAdapter.notifyDataSetChanged();
            hideProgress();
            return;
        }

        String path = photoList.get(position);
        File file = new File(path);
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("正在处理第" + (position + 1) + "张图片...");
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        final UploadInfo uploadInfo = new UploadInfo();
                        uploadInfo.setPath(file.getAbsolutePath());
                        // Appends rather than replacing, so new picks follow the photos already in
                        // the grid.
                        mPhotoList.add(uploadInfo);

                        doCompressPicture(photoList, position + 1);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("第" + (position + 1) + "张图片处理失败");
                        doCompressPicture(photoList, position + 1);
                    }
                }).launch();
    }

    /**
     * Uploads mPhotoList[position] and recurses from the success callback, then calls
     * doCreateExperience after the last entry. Entries that already have a URL are skipped, so
     * pressing save again after a failure resumes where it stopped. For example, with three photos
     * where the first already uploaded, a retry skips index 0, uploads 1 and 2, then creates.
     */
    private void doUpload(final int position) {
        if (position >= mPhotoList.size()) {
            doCreateExperience();
            return;
        }

        final UploadInfo uploadInfo = mPhotoList.get(position);
        if (!TextUtils.isEmpty(uploadInfo.getUrl())) {
            doUpload(position + 1);
            return;
        }

        showProgress("正在上传第" + (position + 1) + "张...");

        String path = uploadInfo.getPath();
        File file = new File(path);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The server receives the image in a form part named "file", under the file's own name.
        bodyBuilder.addFormDataPart("file", file.getName(), requestBody);
        MultipartBody body = bodyBuilder.build();
        ServiceClient.getService().doUpload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        // A null data object or an empty URL counts as failure and goes through
                        // onError, which ends the chain without uploading the remaining photos.
                        UploadInfo data = result.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                uploadInfo.setUrl(url);
                                doUpload(position + 1);
                                return;
                            }
                        }
                        onError("图片上传失败，请重试");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        // Hiding progress here and not recursing stops the upload chain; nothing
                        // is submitted until save is pressed again.
                        hideProgress();
                    }
                });
    }

    private void doCreateExperience() {
        String content = etContent.getText().toString();
        // The conversion runs before the empty check, and an empty result is sent as "" rather
        // than left as is.
        content = StringUtils.stringToUtf8(content);
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        showProgress("提交中...");

        // Joins the uploaded URLs, skipping entries that have none; a comma follows each URL
        // unless it belongs to the last list index. Three uploaded photos with URLs a, b and c
        // give "a,b,c".
        StringBuilder photoUrls = new StringBuilder();
        for (int i = 0; i < mPhotoList.size(); i++) {
            UploadInfo info = mPhotoList.get(i);
            String url = info.getUrl();
            if (!TextUtils.isEmpty(url)) {
                photoUrls.append(url);
                if (i < mPhotoList.size() - 1) {
                    photoUrls.append(",");
                }
            }
        }
        String accessToken = PrefUtils.getAccessToken();
        String urls = photoUrls.toString();
        ServiceClient.getService().createExperience(accessToken, mMemberId, content, urls, "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("保存成功！");
                        // 刷新经历列表
                        EventBus.getDefault().post(new ExperienceChangeEvent(0));
                        // 结束
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        // Only this exact server message opens the purchase dialog; any other
                        // error is just toasted.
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
     * Back hides the keyboard before leaving; the action button ("保存") starts the save pipeline at
     * index 0.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_toolbar_back) {
                hideKeyboard();
                onBackPressed();
            } else if (id == R.id.tv_toolbar_action) {
                doUpload(0);
            }
        }
    };

    /**
     * Tag 1 deletes the photo at index. Any other tag previews the list at that index, or, for an
     * index past the last photo, opens the picker.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tag, int index) {
            if (tag == 1) {
                // Only the list entry is removed; the compressed file stays in the temp directory
                // until onDestroy.
                mPhotoList.remove(index);
                mPhotoAdapter.notifyDataSetChanged();
            } else {
                if (index < mPhotoList.size()) {
                    ArrayList<String> photoList = new ArrayList<>();
                    for (UploadInfo info : mPhotoList) {
                        String path = info.getPath();
                        photoList.add(path);
                    }

                    PhotoPreview.builder()
                            .setPhotos(photoList)
                            .setCurrentItem(index)
                            .start(ReleaseExperienceActivity.this);
                } else {
                    // The picker is limited to the room left out of nine; with 4 photos it allows
                    // 5 more.
                    int maxCount = 9 - mPhotoList.size();
                    PhotoPicker.builder()
                            .setPhotoCount(maxCount)
                            .setShowCamera(true)
                            .setPreviewEnabled(true)
                            .start(ReleaseExperienceActivity.this);
                }
            }
        }
    };

    /**
     * Picker results go through compression; preview results replace the whole list with the paths
     * the preview returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (PhotoPicker.REQUEST_CODE == requestCode) {
                if (data != null) {
                    List<String> photoList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    if (photoList != null && !photoList.isEmpty()) {
                        doCompressPicture(photoList, 0);
                    }
                }
            } else if (PhotoPreview.REQUEST_CODE == requestCode) {
                // The list is cleared even when no data comes back, leaving the grid empty.
                // Rebuilt entries carry only paths, so any URLs from an earlier upload are dropped
                // and those photos upload again on save.
                mPhotoList.clear();
                if (data != null) {
                    List<String> photoList = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    if (photoList != null && !photoList.isEmpty()) {
                        for (String temp : photoList) {
                            UploadInfo uploadInfo = new UploadInfo();
                            uploadInfo.setPath(temp);
                            mPhotoList.add(uploadInfo);
                        }
                    }
                }
                mPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the compressed copies, which the list's paths may point to, once the screen is
        // gone.
        DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
    }
}
