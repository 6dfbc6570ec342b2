/*
 * Shows one family's video list (the family comes from the launching Intent) and lets the user
 * add, delete and re-describe videos through the server. Adding is a chain of callbacks. The
 * picker returns an mp4, its first frame is saved and compressed as a cover, and the cover is
 * uploaded. The video file then goes up through UploadDialog, and a record holding the cover URL,
 * the duration in seconds and the video URL is created. Saving, deleting and editing a description
 * each end by reloading the list, and that reload is what hides the progress indicator they
 * opened. Save and delete also set RESULT_OK for the caller.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.app.GlideEngine;
import com.android.openstar.config.Constants;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.model.VideoInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.adapter.VideoListAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.ui.dialog.UploadDialog;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.indexbar.DivItemDecoration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Screen state is the fetched mVideoList plus mIsSelectMode, which decides whether a tap selects
 * an item or plays it.
 */
public class ChamberVideoActivity extends BaseActivity {

    /**
     * Intent extra keys written by show() and read back in initData().
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_OWNER_ID = "key_owner_id";
    private RecyclerView rvVideoList;
    private VideoListAdapter mVideoAdapter;
    /**
     * Rows shown by mVideoAdapter; the code clears and refills this list in place and then
     * notifies the adapter, instead of assigning a new list.
     */
    private List<VideoInfo> mVideoList;
    private Button btVideoDelete;
    private TextView tvTitle;
    private TextView tvEdit;
    private ImageView ivAdd;
    /**
     * Scratch folder under the app's external files dir for cover frames and their compressed
     * copies; onDestroy empties it.
     */
    private String mTempPath;

    /**
     * False means a tap opens the player; true means a tap toggles that row's selection and the
     * delete button is shown.
     */
    private boolean mIsSelectMode = false;

    private static final int REQUEST_CODE_SELECT_VIDEO = 101;

    private String mFamilyId;
    private String mOwnerId;

    /**
     * Started for a result so the caller can learn, through RESULT_OK, that a video was saved or
     * deleted here.
     */
    public static void show(Activity activity, int requestCode, String familyId, String ownerId) {
        Intent i = new Intent();
        i.setClass(activity, ChamberVideoActivity.class);
        i.putExtra(KEY_FAMILY_ID, familyId);
        i.putExtra(KEY_OWNER_ID, ownerId);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_video;
    }

    /**
     * One listener serves the back icon, the edit/cancel toggle, the add icon and the delete
     * button, telling them apart by view id.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.include_chamber_back: {
                    onBackPressed();
                }
                break;
                case R.id.tv_chamber_action: {
                    // The flag is pushed into the adapter and the whole list redrawn, because
                    // every row changes how it looks in select mode.
                    mIsSelectMode = !mIsSelectMode;
                    mVideoAdapter.setIsSelectMode(mIsSelectMode);
                    mVideoAdapter.notifyDataSetChanged();
                    tvEdit.setText(mIsSelectMode ? "取消" : "编辑");
                    // Add and delete are never visible together: select mode hides add and shows
                    // delete, normal mode does the reverse.
                    ivAdd.setVisibility(mIsSelectMode ? View.GONE : View.VISIBLE);
                    btVideoDelete.setVisibility(mIsSelectMode ? View.VISIBLE : View.GONE);
                }
                break;
                case R.id.iv_chamber_action2: {
                    doSelectVideo();
                }
                break;
                case R.id.bt_deletevideo:
                    showDeleteDialog();
                    break;
            }
        }
    };

    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int item) {
            // item is a position in mVideoList, so the list and the adapter must stay in step when
            // it changes.
            VideoInfo info = mVideoList.get(item);
            if (mIsSelectMode) {
                // Selection is kept on the VideoInfo itself; showDeleteDialog later reads these
                // flags, and only this row is redrawn.
                info.setSelected(!info.isSelected());
                mVideoAdapter.notifyItemChanged(item);
            } else {
                String videoId = info.getId();
                String videoUrl = info.getUrl();
                String videoCoverUrl = info.getCover_url();
                // Passes the id, the URLs and mFamilyId so the player screen can act on this video
                // without fetching it again.
                ChamberVideoPlayActivity.show(ChamberVideoActivity.this, videoId, videoUrl, videoCoverUrl, mFamilyId);
            }
        }

        @Override
        public void onTagClick(int type, int position) {
            // Only tag type 0 (edit description) is handled; any other type does nothing.
            switch (type) {
                case 0: {
                    // 修改视频描述
                    VideoInfo info = mVideoList.get(position);
                    showSetDescriptionDialog(info);
                }
                break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mOwnerId = getIntent().getStringExtra(KEY_OWNER_ID);
        // Built here because doCompressPicture writes into this folder and onDestroy clears it, so
        // it must exist before a video is picked.
        mTempPath = SDCardUtils.getExternalFilesDir(ChamberVideoActivity.this) + Constants.PATH_TEMP;
        FileUtils.createdirectory(mTempPath);
        mVideoList = new ArrayList<>();
        // The adapter is created here and attached in initView, so initData must have run before
        // initView.
        mVideoAdapter = new VideoListAdapter(this, mVideoList);
        mVideoAdapter.setIsSelectMode(mIsSelectMode);
        mVideoAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        rvVideoList = findViewById(R.id.rv_video_list);
        btVideoDelete = findViewById(R.id.bt_deletevideo);
        rvVideoList.setLayoutManager(new LinearLayoutManager(ChamberVideoActivity.this));
        rvVideoList.addItemDecoration(new DivItemDecoration(2, true));
        rvVideoList.setAdapter(mVideoAdapter);
        btVideoDelete.setOnClickListener(mClick);

        // First load; it shows a progress indicator that its callbacks hide.
        getVideoList();
    }

    private void initToolbar() {
        ImageView includeBack = findViewById(R.id.include_chamber_back);
        tvTitle = findViewById(R.id.include_chamber_title);
        tvEdit = findViewById(R.id.tv_chamber_action);
        ivAdd = findViewById(R.id.iv_chamber_action2);

        PrefUtils.getMemberId();

        includeBack.setOnClickListener(mClick);
        tvTitle.setText("视频");
        tvEdit.setText("编辑");
        tvEdit.setVisibility(View.VISIBLE);
        tvEdit.setOnClickListener(mClick);
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setOnClickListener(mClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提示设置视频描述
     *
     * @param info
     */
    private void showSetDescriptionDialog(VideoInfo info) {
        // Reuses the album-edit layout and sets the title, hint and text for describing a video.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View v = View.inflate(this, R.layout.dialog_album_edit, null);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        TextView tvConfirm = v.findViewById(R.id.tv_edit_confirm);
        EditText etInput = v.findViewById(R.id.et_album_name);

        String description = info.getDescription();

        tvTitle.setText("修改视频描述");
        etInput.setHint("请输入视频描述");
        // Pre-fills the current description so the user edits it rather than typing it again.
        etInput.setText(description);

        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();

        tvConfirm.setOnClickListener(v1 -> {
            String albumNew = etInput.getText().toString().trim();
            // Input is trimmed first, so whitespace-only text counts as empty; the dialog stays
            // open with a toast until something is entered.
            if (TextUtils.isEmpty(albumNew)) {
                ToastMaster.toast("请输入视频描述");
            } else {
                doSetVideoDescription(info, albumNew);
                // The dialog closes as soon as the request is sent; the result is reported by
                // toast and by the list reload.
                dialog.dismiss();
            }
        });
    }

    private void doSelectVideo() {
        // Opens the gallery limited to videos, one at a time; the chosen item arrives
        // asynchronously in onResult.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxVideoSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> selectList) {
                        // A null or empty result (nothing picked) ends the flow with no message.
                        if (selectList == null || selectList.size() == 0) return;
                        LocalMedia media = selectList.get(0);
                        String mimeType = media.getMimeType();
                        // Only "video/mp4" goes on to upload; any other type is dropped without
                        // feedback.
                        if (mimeType.equals("video/mp4")) {
                            File videoFile;
                            if (media.getSandboxPath() != null) {
                                videoFile = new File(media.getRealPath());
                            } else if (media.getRealPath() != null) {
                                videoFile = new File(media.getRealPath());
                            } else if (media.getOriginalPath() != null) {
                                videoFile = new File(media.getOriginalPath());
                            } else {
                                videoFile = new File(media.getPath());
                            }
                            // Starts the cover step; the file itself is uploaded only after the
                            // cover upload succeeds.
                            doCompressPicture(videoFile);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 删除提示
     */
    private void showDeleteDialog() {
        // Joins the ids of selected rows with commas, e.g. rows 5 (selected), 7 (not selected), 9
        // (selected) give "5," then "5,9", since the last index gets no comma.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mVideoList.size(); i++) {
            VideoInfo album = mVideoList.get(i);
            if (album.isSelected()) {
                sb.append(album.getId());
                if (i < mVideoList.size() - 1) {
                    sb.append(",");
                }
            }
        }
        String ids = sb.toString();
        // An empty string means no row was selected, so no dialog or request is made.
        if (TextUtils.isEmpty(ids)) {
            ToastMaster.toast("请选择需要删除的视频");
        } else {
            CustomizeTipsAlertDialog tipsDialog = new CustomizeTipsAlertDialog(ChamberVideoActivity.this);
            tipsDialog.setTitle("提示");
            tipsDialog.setContent("是否删除所选视频？");
            tipsDialog.setConfirmText("删除");
            tipsDialog.setCancelText("取消");
            // Only the confirm button sends the delete; any click on the dialog closes it.
            tipsDialog.setClick(v -> {
                if (v.getId() == R.id.tv_confirm) {
                    doDeleteVideo(ids);
                }
                tipsDialog.dismiss();
            });
            tipsDialog.show();
        }
    }

    /**
     * Reached from doSaveVideo when the server reports no storage left; confirming opens the
     * purchase screen for the current id.
     */
    private void showBuyTipsDialog() {
        String memberId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog tipsDialog = new CustomizeTipsAlertDialog(ChamberVideoActivity.this);
        tipsDialog.setTitle(getString(R.string.dialog_buy_star_title));
        tipsDialog.setContent(getString(R.string.dialog_buy_star_content));
        tipsDialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        tipsDialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        tipsDialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                MineBuyActivity.show(ChamberVideoActivity.this, memberId, true);
            }
            tipsDialog.dismiss();
        });
        tipsDialog.show();
    }

    private void getVideoList() {
        // The same indicator is opened by save, delete and description edits; onSuccess here is
        // the point where those flows hide it.
        showProgress("加载中...");

        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getVideoList(token, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<VideoInfo>>>() {

                    @Override
                    public void onSuccess(ServiceResult<List<VideoInfo>> result) {
                        // Clearing first means a null or empty reply shows an empty list instead
                        // of keeping stale rows.
                        List<VideoInfo> data = result.getData();
                        mVideoList.clear();
                        if (data == null || data.isEmpty()) {
                            // empty
                        } else {
                            mVideoList.addAll(data);
                        }
                        mVideoAdapter.notifyDataSetChanged();

                        // The title carries the count, e.g. three videos give "视频  (3)".
                        String title = "视频  (" + mVideoList.size() + ")";
                        tvTitle.setText(title);

                        hideProgress();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Despite its name, works on the video: it takes a frame and the duration, writes the frame as
     * a JPEG cover, compresses it with Luban and passes the result to doUploadCover.
     */
    private void doCompressPicture(File sourcePic) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(sourcePic.getPath());
        // getFrameAtTime with no time argument returns a frame near the start, used as the cover.
        Bitmap bitmap = media.getFrameAtTime();//获取第一帧的图片
        //媒体文件的播放时长
        String s = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Duration comes back in milliseconds; removing the last three digits truncates to whole
        // seconds, e.g. "12345" becomes "12" and "1000" becomes "1", while "999" or null becomes
        // "0".
        if (s != null && s.length() > 3) {
            s = s.substring(0, s.length() - 3);
        } else {
            s = "0";
        }
        // With no frame there is no cover, so the upload stops here after releasing the retriever.
        if (bitmap == null) {
            try {
                media.release();
            } catch (IOException e) {
            }
            ToastMaster.toast("视频上传失败");
            hideProgress();
            return;
        }
        // The timestamp name keeps successive covers from overwriting each other within mTempPath.
        File coverImage = ImageUtils.saveBitmapToJpg(bitmap, mTempPath, System.currentTimeMillis() + ".jpg");
        try {
            media.release();
        } catch (IOException e) {
        }

        // Copied to a final local so the anonymous listener below can capture it.
        final String second = s;
        Luban.with(this)
                .load(coverImage)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        // Continues the chain with the compressed cover, the seconds string and
                        // the original video file.
                        doUploadCover(file, second, sourcePic);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("视频上传失败");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * url is the uploaded cover's URL and s the duration in seconds; both wait here until the
     * video's own upload returns its URL.
     */
    private void showUploadDialog(String url, String s, File sourcePic) {
        new UploadDialog(
                ChamberVideoActivity.this,
                "http://upload.example/index.php/api/upload/upload",
                sourcePic,
                new UploadDialog.UploadDialogListener() {
                    @Override
                    public void uploadSuccess(ResponseBody responseBody) {
                        if (responseBody != null) {
                            try {
                                String json = responseBody.string();
                                Type type = new TypeToken<ServiceResult<UploadInfo>>() {
                                }.getType();
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();
                                // The reply is parsed by hand into the same
                                // ServiceResult<UploadInfo> shape that doUploadCover receives from
                                // the service client.
                                ServiceResult<UploadInfo> b = gson.fromJson(json, type);
                                // A code of 1 is taken as success; any other code shows the
                                // server's message.
                                if (b.getCode() == 1) {
                                    UploadInfo uploadInfo = b.getData();
                                    if (uploadInfo != null) {
                                        String videoUrl = uploadInfo.getUrl();
                                        if (!TextUtils.isEmpty(videoUrl)) {
                                            // Only a non-empty video URL leads to creating the
                                            // record.
                                            doSaveVideo(url, s, videoUrl);
                                        }
                                    }
                                } else {
                                    ToastMaster.toast(b.getMsg());
                                    hideProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastMaster.toast("视频上传失败");
                                hideProgress();
                            }
                        }
                    }

                    @Override
                    public void uploadFailure() {

                    }
                }
        ).show();
    }

    private void doUploadCover(File file, String s, File sourcePic) {
        // Progress is shown here and, along the success path, hidden only by the final list
        // reload.
        showProgress("上传中...");

        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        requestBody.addFormDataPart("file", file.getName(), OnProgressRequestBody.create(
                MediaType.parse("multipart/form-data"), file, new IOnProgressListener() {
                    @Override
                    public void onProgress(long progress, long total) {
                        // Forwards byte counts from the request body to the activity's progress
                        // display while the cover is sent.
                        ChamberVideoActivity.this.setProgress(progress, total);
                    }
                }));
        MultipartBody multipartBody = requestBody.build();
        ServiceClient.getService().doUpload(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo uploadInfo = result.getData();
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // Returning skips the shared failure path below; the video upload
                                // now takes over.
                                showUploadDialog(url, s, sourcePic);
                                return;
                            }
                        }

                        // A missing URL reuses this observer's own onError so the toast and
                        // hideProgress are handled in one place.
                        onError("视频上传失败");
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Creates the server record: cover URL, duration in seconds, and the uploaded video URL as its
     * path, with an empty name.
     */
    private void doSaveVideo(String cover, String duration, String remoteVideoPath) {
        showProgress("保存中...");

        String path = remoteVideoPath;
        String name = "";

        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().createVideo(token, cover, name, duration, path, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {

                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("保存成功");
                        // Tells the launching screen the family's videos changed.
                        setResult(RESULT_OK);
                        // The reload hides the "保存中..." progress when it succeeds.
                        getVideoList();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // The buy dialog is chosen by an exact match on the server's error text;
                        // any other text is only toasted.
                        if ("剩余空间不足，请购买更多空间".equals(msg)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(msg);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * ids is the comma-joined string from showDeleteDialog, sent in one request scoped to
     * mFamilyId.
     */
    private void doDeleteVideo(String ids) {
        showProgress("提交中...");

        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().deleteVideo(token, ids, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {

                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("删除成功");
                        // Reloading brings back fresh rows from the server.
                        setResult(RESULT_OK);
                        getVideoList();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * s is the trimmed non-empty text from the dialog; only the description changes, so no result
     * is set for the caller.
     */
    private void doSetVideoDescription(VideoInfo info, String s) {
        showProgress("提交中...");

        String token = PrefUtils.getAccessToken();
        String videoId = info.getId();
        ServiceClient.getService().doUpdateVideoDescription(token, videoId, s)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("修改成功");
                        getVideoList();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the cover frames and compressed copies left in mTempPath by uploads started from
        // this screen.
        DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
    }
}
