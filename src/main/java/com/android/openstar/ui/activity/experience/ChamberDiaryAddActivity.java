/*
 * Lets the user write a new diary entry or edit an existing one. An entry has a title, required
 * content and up to 30 photos in a three-column grid that can be reordered by dragging. Photos
 * picked from the gallery are compressed one at a time into a temporary folder and appended to the
 * photo list. On save, each photo that has a local path but no URL is uploaded in turn, and only
 * after the last upload succeeds is the diary created or updated with the comma-joined URLs.
 * Whether the screen edits or creates depends on the static diary set by show, and success is
 * reported back to the caller as RESULT_OK.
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.app.GlideEngine;
import com.android.openstar.app.ImagePreviewEngine;
import com.android.openstar.config.Constants;
import com.android.openstar.model.DiaryInfo;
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
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.DividerGridItemDecoration;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.listeners.OnClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 日记添加
 */
public class ChamberDiaryAddActivity extends BaseActivity {

    private static final String KEY_DIARY_INFO = "key_diary_info";
    /**
     * Intent extra carrying the member id, which is read in initData and sent with both the create
     * and the update request.
     */
    private static final String KEY_MEMBER_ID = "key_member_id";

    private EditText etDiaryTitle;
    private EditText etDiaryContent;

    private RecyclerView rvDiaryPhotoList;
    /**
     * Backing list shared with the photo adapter; an item either already has a URL (prefilled or
     * uploaded) or has only a local path to a compressed file until doUploadPhotos gives it a URL.
     */
    private List<UploadInfo> mDiaryPhotoList;
    private PhotoListAdapter mDiaryPhotoAdapter;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * Gallery media keyed by resolved file path; it is handed back to the picker as the
     * preselected set and used to skip paths already added, so choosing the same image again does
     * not add a second copy.
     */
    private HashMap<String, LocalMedia> mDiaryPhotoMediaMap = new HashMap<>();

    /**
     * Directory under the app's external files dir where compressed images are written; created in
     * initData and emptied in onDestroy.
     */
    private String mTempPath;

    /**
     * Diary being edited, or null for a new diary; it is set by show rather than carried in the
     * intent, and whether it is null decides the toolbar title, the prefilled fields and whether
     * saving updates or creates.
     */
    private static DiaryInfo mDiaryInfo;

    private String mMemberId;

    /**
     * Starts the screen for a result; passing a null info opens it in write-new mode.
     */
    public static void show(Activity activity, int requestCode, DiaryInfo info, String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberDiaryAddActivity.class);
        mDiaryInfo = info;
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_diary_add;
    }

    @Override
    protected void initData() {
        super.initData();
        // Compression targets this directory, so it is created before any Luban run can write into
        // it.
        mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        FileUtils.createdirectory(mTempPath);
        mMemberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mDiaryPhotoList = new ArrayList<>();
        mDiaryPhotoAdapter = new PhotoListAdapter(this, mDiaryPhotoList);
        // Caps the grid at 30 photos; the picker later reads this cap back to limit how many more
        // can be chosen.
        mDiaryPhotoAdapter.setMaxSize(30);
        mDiaryPhotoAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        etDiaryTitle = findViewById(R.id.et_diary_title);
        etDiaryContent = findViewById(R.id.et_diary_content);
        rvDiaryPhotoList = findViewById(R.id.rv_diary_photo_list);
        rvDiaryPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvDiaryPhotoList.addItemDecoration(new DividerGridItemDecoration().size(10, 10));
        // Drag-to-reorder uses the adapter's own callback, and the helper is attached only after
        // the adapter is set on the list.
        mItemTouchHelper = new ItemTouchHelper(mDiaryPhotoAdapter.getItemTouchHelperCallback());
        rvDiaryPhotoList.setAdapter(mDiaryPhotoAdapter);
        mItemTouchHelper.attachToRecyclerView(rvDiaryPhotoList);
        // In edit mode the fields are prefilled and only photos with a non-empty URL are copied,
        // so every prefilled item already counts as uploaded and the upload chain skips it.
        if (mDiaryInfo != null) {
            String title = mDiaryInfo.getTitle();
            String content = mDiaryInfo.getContent();

            etDiaryTitle.setText(title);
            etDiaryContent.setText(content);

            List<UploadInfo> photoList = mDiaryInfo.getPhotos();
            if (photoList != null) {
                mDiaryPhotoList.clear();
                for (UploadInfo info : photoList) {
                    if (!TextUtils.isEmpty(info.getUrl())) {
                        mDiaryPhotoList.add(info);
                    }
                }
                mDiaryPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);
        ivBack.setOnClickListener(mClick);
        // Title reads "edit diary" when a diary was passed in, otherwise "write diary".
        tvTitle.setText(mDiaryInfo != null ? "编辑日记" : "写日记");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText("保存");
        tvAction.setOnClickListener(mClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the compressed copies; photos still waiting for upload lose their local files at
        // this point.
        DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
    }

    /**
     * Compresses the given paths one after another by recursing from each Luban callback,
     * appending an UploadInfo with only a local path to the target list for every success. A
     * failed image is toasted and skipped rather than stopping the chain. Once position passes the
     * end, the adapter is refreshed once and the progress hidden; for three paths the calls run at
     * positions 0, 1 and 2, and the call at 3 ends the chain.
     */
    private void doCompressPicture(final List<String> photoList, final int position, final PhotoListAdapter photoListAdapter,
                                   final List<UploadInfo> targerPhotoList) {
        if (position >= photoList.size()) {
            photoListAdapter.notifyDataSetChanged();
            hideProgress();
            return;
        }
        String realPath = photoList.get(position);
        File file = new File(realPath);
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
                    public void onSuccess(int index, File compressFile) {
                        UploadInfo uploadInfo = new UploadInfo();
                        uploadInfo.setPath(compressFile.getAbsolutePath());
                        targerPhotoList.add(uploadInfo);
                        doCompressPicture(photoList, position + 1, photoListAdapter, targerPhotoList);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("第" + (position + 1) + "张图片处理失败");
                        doCompressPicture(photoList, position + 1, photoListAdapter, targerPhotoList);
                    }
                }).launch();
    }

    /**
     * Offers to open the purchase screen for the current account when the server says storage is
     * full; both buttons dismiss the dialog.
     */
    private void showBuyTipsDialog() {
        String openStarId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle(getString(R.string.dialog_buy_star_title));
        dialog.setContent(getString(R.string.dialog_buy_star_content));
        dialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        dialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        dialog.setClick(view -> {
            if (view.getId() == R.id.tv_confirm) {
                MineBuyActivity.show(ChamberDiaryAddActivity.this, openStarId, true);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Uploads, in list order and one request at a time, every item that has a local path but no
     * URL, storing the returned URL on the item itself; items that already have a URL are skipped.
     * Reaching the end calls createDiary, so the diary is only submitted after every pending
     * upload has succeeded. A failure stops the chain with a toast, but URLs already stored stay
     * on their items, so pressing save again uploads only the rest.
     */
    private void doUploadPhotos(final List<UploadInfo> targetPhotoList, int position) {
        if (position >= targetPhotoList.size()) {
            createDiary();
            return;
        }
        final UploadInfo uploadInfo = targetPhotoList.get(position);
        String url = uploadInfo.getUrl();
        String path = uploadInfo.getPath();
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            showProgress("正在上传第" + (position + 1) + "张...");
            File file = new File(path);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("file", file.getName(), requestFile);
            MultipartBody multipartBody = builder.build();
            ServiceClient.getService().doUpload(multipartBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                        @Override
                        public void onSuccess(ServiceResult<UploadInfo> result) {
                            UploadInfo data = result.getData();
                            if (data != null) {
                                String url = data.getUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    uploadInfo.setUrl(url);
                                    doUploadPhotos(targetPhotoList, position + 1);
                                    return;
                                }
                            }
                            // A response with no data or an empty URL is handled like a network
                            // error, which ends the chain without submitting.
                            onError("图片上传失败，请重试");
                        }

                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            ToastMaster.toast(message);
                            hideProgress();
                        }
                    });
        } else {
            doUploadPhotos(targetPhotoList, position + 1);
        }
    }

    /**
     * Resets the photo grid and both text fields once the server has accepted the diary.
     */
    private void clearDiary() {
        mDiaryPhotoList.clear();
        mDiaryPhotoAdapter.notifyDataSetChanged();
        etDiaryTitle.getText().clear();
        etDiaryContent.getText().clear();
    }

    /**
     * Joins the photo URLs with commas in list order, skipping items without a URL; for URLs a, b
     * and c the field becomes "a,b,c". It then sends an update for the diary being edited or a
     * create request, both with the member id.
     */
    private void createDiary() {
        String title = etDiaryTitle.getText().toString();
        String content = etDiaryContent.getText().toString();
        StringBuilder photos = new StringBuilder();
        for (int i = 0; i < mDiaryPhotoList.size(); i++) {
            UploadInfo info = mDiaryPhotoList.get(i);
            String url = info.getUrl();
            if (!TextUtils.isEmpty(url)) {
                photos.append(url);
                if (i < mDiaryPhotoList.size() - 1) {
                    photos.append(",");
                }
            }
        }
        hideKeyboard();
        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();
        String photoUrl = photos.toString();
        Observable<ServiceResult> observable;
        if (mDiaryInfo != null) {
            String diaryId = mDiaryInfo.getId();
            observable = ServiceClient.getService().doUpdateDiary(accessToken, diaryId, title, content, photoUrl, mMemberId);
        } else {
            observable = ServiceClient.getService().createDiary(accessToken, title, content, photoUrl, mMemberId);
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        clearDiary();
                        hideProgress();
                        ToastMaster.toast("提交完成");
                        // Lets the screen that started this one for a result know the diary list
                        // changed.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        // The storage-full error is recognised by its exact message text and
                        // answered with the buy dialog instead of a plain toast.
                        if ("剩余空间不足，请购买更多空间".equals(message)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(message);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * Back hides the keyboard and leaves; save requires non-empty content (the title may be empty)
     * and starts the upload chain at the first photo.
     */
    public View.OnClickListener mClick = view -> {
        int id = view.getId();
        if (id == R.id.iv_toolbar_back) {
            hideKeyboard();
            onBackPressed();
        } else if (id == R.id.tv_toolbar_action) {
            if (TextUtils.isEmpty(etDiaryContent.getText().toString())) {
                ToastMaster.toast("日记内容不能为空");
                return;
            }
            doUploadPhotos(mDiaryPhotoList, 0);
        }
    };

    /**
     * Handles grid taps: the tag-1 path deletes, a tap on an existing photo opens the full-screen
     * browser, and a tap at or past the end of the list (the add cell) opens the gallery picker.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onTagClick(int tag, int position) {
            final List<UploadInfo> targetList = mDiaryPhotoList;
            final int maxSize = mDiaryPhotoAdapter.getMaxSize();
            // tag 1: delete the photo at this position
            if (tag == 1) {
                mDiaryPhotoList.remove(position);
                mDiaryPhotoAdapter.notifyDataSetChanged();
            } else if (position < targetList.size()) {
                final List<String> imageList = new ArrayList<>();
                for (UploadInfo info : targetList) {
                    String path = info.getPath();
                    if (TextUtils.isEmpty(path)) {
                        imageList.add(info.getUrl());
                    } else {
                        imageList.add(info.getPath());
                    }
                }
                MNImageBrowser.with(ChamberDiaryAddActivity.this)
                        .setCurrentPosition(position)
                        .setImageEngine(new ImagePreviewEngine())
                        .setImageList(imageList)
                        .setIndicatorHide(false)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(FragmentActivity activity, View view, int position, String imageUrl) {
                                MNImageBrowser.finishImageBrowser();
                            }
                        })
                        .setOnLongClickListener((activity, view, index, url) -> {
                            CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(activity);
                            dialog.setTitle("提示");
                            dialog.setContent("是否删除图片？");
                            dialog.setCancelText("取消");
                            dialog.setConfirmText("确定");
                            dialog.setClick(view1 -> {
                                if (view1.getId() == R.id.tv_confirm) {
                                    // Both lists drop the same index so they stay aligned while
                                    // the browser remains open on the next image.
                                    imageList.remove(index);
                                    targetList.remove(index);
                                    MNImageBrowser.removeCurrentImage();
                                    mDiaryPhotoAdapter.notifyDataSetChanged();
                                    mDiaryPhotoMediaMap.remove(url);
                                }
                                dialog.dismiss();
                            });
                            dialog.show();
                        })
                        .setFullScreenMode(true)
                        .setOpenPullDownGestureEffect(true)
                        .show(mDiaryPhotoAdapter.getImageView());
            } else {
                // Allows at most 9 per pick and never more than the free slots; with 25 photos and
                // a cap of 30, remainSize is 5 so 5 can be chosen, and with 10 photos the 20 free
                // slots are cut to 9.
                int remainSize = maxSize - targetList.size();
                int finalMailAmount = remainSize >= 9 ? 9 : remainSize;
                PictureSelector.create(ChamberDiaryAddActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .isWithSelectVideoImage(false)
                        .setSelectedData(new ArrayList<>(mDiaryPhotoMediaMap.values()))
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(finalMailAmount)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                ArrayList<String> photoList = new ArrayList<>();
                                for (int i = 0; i < result.size(); i++) {
                                    LocalMedia media = result.get(i);
                                    String realPath;
                                    // Resolves one file path per media item, falling back through
                                    // real, original and plain path; the result is both the dedupe
                                    // key and the file handed to compression.
                                    if (media.getSandboxPath() != null) {
                                        realPath = media.getRealPath();
                                    } else if (media.getRealPath() != null) {
                                        realPath = media.getRealPath();
                                    } else if (media.getOriginalPath() != null) {
                                        realPath = media.getOriginalPath();
                                    } else {
                                        realPath = media.getPath();
                                    }
                                    // Media added in an earlier pick come back in the result
                                    // because the picker opens with them preselected, so they are
                                    // skipped here.
                                    if (mDiaryPhotoMediaMap.containsKey(realPath)) {
                                        continue;
                                    }
                                    mDiaryPhotoMediaMap.put(realPath, media);
                                    photoList.add(realPath);
                                }
                                // Only new paths are compressed, and their items are appended to
                                // the end of the diary's photo list.
                                doCompressPicture(photoList, 0, mDiaryPhotoAdapter, mDiaryPhotoList);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }
    };
}
