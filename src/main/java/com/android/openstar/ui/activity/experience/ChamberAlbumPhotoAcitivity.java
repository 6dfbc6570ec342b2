/*
 * Shows the photos of one album in a four-column grid, lets the album's owner pick gallery images
 * to add, and lets them tick saved photos to delete. Adding runs as a chain: the picker result
 * fills a list of paths, startUpload walks that list by index, each existing file is compressed
 * with Luban and posted as a multipart upload, and each returned URL is collected. Once the index
 * passes the end, doSavePhoto sends all collected URLs in one call. Deleting and saving both post
 * an AlbumUpdateEvent and reload the grid. The adapter and both click listeners share
 * mChamberPhotoList and the choosing flag on each of its items.
 */
package com.android.openstar.ui.activity.experience;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.app.GlideEngine;
import com.android.openstar.config.Constants;
import com.android.openstar.event.AlbumUpdateEvent;
import com.android.openstar.model.ChamberPhotoBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.adapter.ChamberPhotoAdapter;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 影集相册
 */
public class ChamberAlbumPhotoAcitivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvSelect;
    private Button btnAction;
    private RecyclerView rvChamberPhotoList;

    private String mAlbumId;
    private String mTitle;
    private String  memberId;
    private ChamberPhotoAdapter mChamberPhotoAdapter;
    /**
     * The adapter gets this same list instance in initData, and getPhotoList clears and refills it
     * in place, so the adapter sees new data after notifyDataSetChanged without being rebuilt.
     */
    private List<ChamberPhotoBean.DataBean> mChamberPhotoList;//已保存的相片列表

    /**
     * Handed back to the picker through setSelectedData, so the previous pick shows as
     * preselected. It is replaced by each picker result and cleared only after a successful save.
     */
    private ArrayList<LocalMedia> mUploadMediaList = new ArrayList<>();//待上传的相片列表（源数据）
    /**
     * File paths resolved from the last picker result. startUpload reads it by index, so it must
     * not change while an upload chain is running.
     */
    private List<String> mUploadList;//待上传的相片列表
    /**
     * Server URLs in the order their uploads succeeded. Skipped or failed images add nothing, so
     * this list can be shorter than mUploadList.
     */
    private List<String> mFinishUploadList;//已经上传完的相片列表

    /**
     * Only decides whether the toolbar select toggle and the bottom button are visible.
     */
    private boolean mIsOwner = false;//是否是影集的拥有者

    /**
     * Only its parent directory is read here: Luban writes into it, and onDestroy empties it.
     */
    private File mTempFile;//临时文件

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_ALBUM_ID = "key_album_id";
    private static final String KEY_IS_OWNER = "key_is_owner";
    private static final String KEY_MEMBER_ID = "key_member_id";

    private static final int REQUEST_CODE_TAKE_PHOTO = 100;

    /**
     * The extras set here are read back in initData. memberId is passed on to the adapter, the
     * preview screen and the delete and save calls.
     */
    public static void show(Context context, String title, String albumId, boolean isOwner,String memberId) {
        Intent intent = new Intent();
        intent.setClass(context, ChamberAlbumPhotoAcitivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(KEY_IS_OWNER, isOwner);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_album_photo;
    }

    /**
     * initView attaches the adapter created here and reads mIsOwner, so it relies on this method
     * having run first.
     */
    @Override
    protected void initData() {
        super.initData();
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mAlbumId = getIntent().getStringExtra(KEY_ALBUM_ID);
        mIsOwner = getIntent().getBooleanExtra(KEY_IS_OWNER, false);
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        // The temp directory lives under the app's external files directory. It is created here,
        // before any compression writes into it.
        String dirPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        mTempFile = new File(dirPath, System.currentTimeMillis() + ".jpg");
        FileUtils.createdirectory(dirPath);
        mUploadList = new ArrayList<>();
        mFinishUploadList = new ArrayList<>();
        mChamberPhotoList = new ArrayList<>();
        mChamberPhotoAdapter = new ChamberPhotoAdapter(this, mChamberPhotoList);
        mChamberPhotoAdapter.setMemberId(memberId);

        mChamberPhotoAdapter.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        super.initView(savedInstanceState);
        initToolbar();

        rvChamberPhotoList = findViewById(R.id.rv_chamber_album_selected);
        btnAction = findViewById(R.id.btn_action);

        rvChamberPhotoList.setLayoutManager(new GridLayoutManager(this, 4));
        rvChamberPhotoList.setAdapter(mChamberPhotoAdapter);
        rvChamberPhotoList.addItemDecoration(new DividerGridItemDecoration()
                .drawMode(2));
        // For non-owners this hides the only way to reach the add and delete actions.
        btnAction.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);
        btnAction.setOnClickListener(mClick);
        // The screen starts in browse mode, with the labels "选择" and "添加".
        setSelectMode(false);
        getPhotoList();
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvSelect = findViewById(R.id.tv_toolbar_action3);

        tvSelect.setVisibility(mIsOwner ? View.VISIBLE : View.GONE);

        ivBack.setOnClickListener(mClick);
        tvTitle.setOnClickListener(mClick);
        tvSelect.setOnClickListener(mClick);
    }

    /**
     * Switches the toolbar label, the bottom button label and the adapter mode together, then
     * redraws every item. The photos' choosing flags are not reset, so ticks stay until the list
     * is reloaded.
     */
    private void setSelectMode(boolean isSelect) {
        tvSelect.setText(isSelect ? "取消" : "选择");
        btnAction.setText(isSelect ? "删除" : "添加");
        mChamberPhotoAdapter.setIsSelectMode(isSelect);
        mChamberPhotoAdapter.notifyDataSetChanged();
    }

    //底部按钮点击事件
    private void doAction() {
        // In select mode this joins the ids of the ticked photos with commas, placing a comma
        // before every id except the first. For example, if ids 7 and 9 are ticked out of three
        // photos, the result is "7,9".
        if (mChamberPhotoAdapter.getIsSelectMode()) {
            //删除
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mChamberPhotoList.size(); i++) {
                ChamberPhotoBean.DataBean photo = mChamberPhotoList.get(i);
                boolean isChoosing = photo.isChoosing();
                String photoId = photo.getId();
                if (isChoosing) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(photoId);
                }
            }
            String ids = sb.toString();
            // If nothing is ticked, the string stays empty, a toast is shown, and no dialog opens.
            if (TextUtils.isEmpty(ids)) {
                ToastMaster.toast("请选择删除的照片");
                return;
            }
            showDeleteDialog(ids);
        } else {
            //添加
            doSelectPhoto();
        }
    }


    // 提醒
    private void showDeleteDialog(String ids) {
        CustomizeTipsAlertDialog photoDialog = new CustomizeTipsAlertDialog(this);
        photoDialog.setTitle("提示");
        photoDialog.setContent("是否所选相片？");
        photoDialog.setConfirmText("删除");
        photoDialog.setCancelText("取消");
        // Only the confirm view starts the delete. Any click on the dialog closes it.
        photoDialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                doDeletePhoto(ids);
            }
            photoDialog.dismiss();
        });
        photoDialog.show();
    }
    private void showBuyTipsDialog() {
        // The id is read when the dialog is built, not when the user confirms.
        String openStarId = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog photoDialog = new CustomizeTipsAlertDialog(this);
        photoDialog.setTitle(getString(R.string.dialog_buy_star_title));
        photoDialog.setContent(getString(R.string.dialog_buy_star_content));
        photoDialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        photoDialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        photoDialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                MineBuyActivity.show(this, openStarId, true);
            }
            photoDialog.dismiss();
        });
        photoDialog.show();
    }


    //选择相片
    private void doSelectPhoto() {
        // Opens the gallery for images only, allows up to 30 picks, and preselects the previous
        // selection.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .isWithSelectVideoImage(false)
                .setSelectedData(mUploadMediaList)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(30)
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onResult(ArrayList result) {
                        // The stored media list is replaced with the new result, so deselected
                        // items drop out of the next preselection.
                        mUploadMediaList.clear();
                        mUploadMediaList.addAll(result);
                        ArrayList<String> finalSelectedList = new ArrayList<>();
                        //相册选择的新源数据
                        for (int i = 0; i < result.size(); i++) {
                            //getSandboxPath 应用专用目录
                            LocalMedia localMedia = (LocalMedia) result.get(i);
                            // If a sandbox path exists, the real path is used. Otherwise the first
                            // non-null of the real path, the original path and the plain path is
                            // used. For example, an item with a sandbox path and a real path
                            // yields the real path.
                            finalSelectedList.add(localMedia.getSandboxPath() != null ? localMedia.getRealPath() :
                                    (localMedia.getRealPath() != null ? localMedia.getRealPath() :
                                            (localMedia.getOriginalPath() != null ? localMedia.getOriginalPath() :
                                                    localMedia.getPath())));
                        }
                        // Both lists are reset before the chain restarts at index 0, so URLs from
                        // an earlier pick are never saved again.
                        mUploadList.clear();
                        mFinishUploadList.clear();
                        mUploadList.addAll(finalSelectedList);
                        startUpload(0);
                    }

                    // Cancelling the picker leaves every list as it was and starts no upload.
                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * 开始上传文件
     */
    private void startUpload(int position) {
        // Each step calls startUpload(position + 1), either directly or from an async callback,
        // until the index reaches the size. For example, with three paths where the second is
        // missing: index 0 uploads, index 1 shows "第2张" and skips, index 2 uploads, and index 3
        // triggers the save.
        if (position >= mUploadList.size()) {
            //全部文件上传完毕后
            //保存相片接口
            doSavePhoto();
        } else {
            String path = mUploadList.get(position);
            File file = new File(path);
            // A missing file is skipped with a toast and adds no URL, so the chain continues with
            // the next path at once.
            if (!file.exists()) {
                ToastMaster.toast("第" + (position + 1) + "张图片不存在");
                startUpload(position + 1);
            } else {
                doCompressPicture(file, position);
            }
        }
    }

    /**
     * 压缩图片
     */
    private void doCompressPicture(File file, int position) {
        // Luban writes its output into the temp directory. ignoreBy(100) returns files under 100
        // KB without compressing them.
        Luban.with(this).load(file)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // The progress view stays up across the whole chain. Later steps only
                        // change its text, and it is hidden on error, on an empty save, or after a
                        // reload.
                        showProgress("正在处理第" + (position + 1) + "张图片...");
                    }

                    @Override
                    public void onSuccess(int index, File compressFile) {
                        doUpload(compressFile, position);
                    }

                    // A compression failure skips this image and moves on, so one bad file does
                    // not stop the rest.
                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("第" + (position + 1) + "张图片处理失败");
                        hideProgress();
                        startUpload(position + 1);
                    }
                }).launch();
    }

    /**
     * 调上传接口
     */
    private void doUpload(File file, int position) {
        // The message replaces the compression message for the same image.
        showProgress("正在上传第" + (position + 1) + "张...");
        // A single form part named "file" carries the compressed file under its own name.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        MultipartBody requestBody = builder.build();
        ServiceClient.getService().doUpload(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> serviceResult) {
                        UploadInfo uploadInfo = serviceResult.getData();
                        // A missing data object or an empty URL is routed to this observer's
                        // onError, which shows a toast and advances. A bad response therefore
                        // skips the image instead of ending the chain.
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                mFinishUploadList.add(url);
                                startUpload(position + 1);
                            } else {
                                onError("第" + (position + 1) + "张图片上传失败");
                            }
                        } else {
                            onError("第" + (position + 1) + "张图片上传失败");
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Network errors also advance to the next image. The progress view is left
                        // up for the next step or the save to handle.
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        startUpload(position + 1);
                    }
                });
    }

    /**
     * 获取相册内的照片
     */
    private void getPhotoList() {
        // Called on start and after each successful delete or save. The title shows the count, so
        // an album titled "Trip" with 5 photos reads "Trip (5)".
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getPhotoList(token, mAlbumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<ChamberPhotoBean.DataBean>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<ChamberPhotoBean.DataBean>> serviceResult) {
                        List<ChamberPhotoBean.DataBean> data = serviceResult.getData();
                        // The list is cleared even when the server returns null or nothing, so the
                        // grid and the count drop to zero in that case.
                        mChamberPhotoList.clear();
                        if (data != null && !data.isEmpty()) {
                            mChamberPhotoList.addAll(data);
                        }
                        mChamberPhotoAdapter.notifyDataSetChanged();
                        String title = mTitle + " (" + mChamberPhotoList.size() + ")";
                        tvTitle.setText(title);
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }


    /**
     * 删除相片
     */
    private void doDeletePhoto(String ids) {
        // ids is the comma-joined string built in doAction. On success the screen leaves select
        // mode, posts the update event, and reloads. The progress view stays up until getPhotoList
        // hides it.
        showProgress("删除中...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().doDeletePhoto(token, ids, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        setSelectMode(false);
                        //相册更新事件
                        ToastMaster.toast("删除成功");
                        EventBus.getDefault().post(new AlbumUpdateEvent("updateAlbum"));
                        getPhotoList();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * 保存相片
     */
    private void doSavePhoto() {
        // Joins the URLs with a comma after every one except the last, so [a, b] becomes "a,b" and
        // a single URL has no comma.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mFinishUploadList.size(); i++) {
            sb.append(mFinishUploadList.get(i));
            if (i < mFinishUploadList.size() - 1) {
                sb.append(",");
            }
        }
        String photoUrl = sb.toString();

        // An empty string means every image was skipped or failed, so no save request is sent.
        if (TextUtils.isEmpty(photoUrl)) {
            ToastMaster.toast("图片上传失败，请重新选择");
            hideProgress();
            return;
        }
        showProgress("正在保存已上传的图片...");
        String token = PrefUtils.getAccessToken();
        ServiceClient.getService().doSavePhoto(token, mAlbumId, photoUrl, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // Only code 1 counts as saved. Any other code is sent to onError with the
                        // server's message.
                        if (serviceResult.getCode() == 1) {
                            //相册更新事件
                            ToastMaster.toast("保存成功");
                            // Clearing the media list means the next picker opens with nothing
                            // preselected.
                            mUploadMediaList.clear();
                            EventBus.getDefault().post(new AlbumUpdateEvent("updateAlbum"));
                            hideProgress();
                            getPhotoList();
                        } else {
                            onError(serviceResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        // Only this exact server message opens the buy-space dialog. Every other
                        // message is shown as a toast.
                        if("剩余空间不足，请购买更多空间".equals(errorMsg)){
                            showBuyTipsDialog();
                        }else{
                            ToastMaster.toast(errorMsg);
                        }
                        hideProgress();
                    }
                });
    }

    /**
     * toolbar点击事件
     */
    private View.OnClickListener mClick = v -> {
        // One listener handles the back button, the title, the select toggle and the bottom
        // button.
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_action3:
                // Flips the adapter's current mode, so repeated taps alternate between select and
                // browse.
                boolean isSelect = !mChamberPhotoAdapter.getIsSelectMode();
                setSelectMode(isSelect);
                break;
            case R.id.tv_toolbar_title:
                // Tapping the title opens the preview at the first photo.
                ChamberAlbumPhotoPreviewActivity.show(ChamberAlbumPhotoAcitivity.this, mAlbumId, 0, memberId);
                break;
            case R.id.btn_action:
                doAction();
                break;
        }
    };

    /**
     * item点击事件
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            // In select mode a tap flips that photo's choosing flag, which doAction later reads.
            // In browse mode a tap opens the preview at the tapped position.
            boolean isSelectMode = mChamberPhotoAdapter.getIsSelectMode();
            ChamberPhotoBean.DataBean photo = mChamberPhotoList.get(position);
            if (isSelectMode) {
                photo.setChoosing(!photo.isChoosing());
                mChamberPhotoAdapter.notifyDataSetChanged();
            } else {
                ChamberAlbumPhotoPreviewActivity.
                        show(ChamberAlbumPhotoAcitivity.this, mAlbumId, position,memberId);
            }
        }
    };


    @Override
    public void onDestroy() {
        // Deletes every file in the temp directory, including all compressed images this screen
        // wrote there.
        super.onDestroy();
        File dir = new File(mTempFile.getParent());
        DataCleanManager.deleteFilesByDirectory(dir);
    }


}
