/*
 * Shows the photos of one album in a swipeable pager, starting at a requested position, and keeps
 * the toolbar title ("current/total") and a message-count label in step with the visible page.
 * show() packs the album id, start index and member id into the intent, and initData reads them
 * back. initView wires the listeners before loading the album from the service. Each load rebuilds
 * the pager from mPhotoList, clamps mIndex and fetches the message count for that photo. Swipes
 * and a successful return from the message screen refresh the count, editing a description reloads
 * the whole list, and image saving is limited to one download at a time, tracked in
 * mSavePhotoTask.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.AlibumItemBean;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.MessageList;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.PhotoViewWithCommentView;
import com.ccr.achenglibrary.photopicker.imageloader.CCRImage;
import com.ccr.achenglibrary.photopicker.imageloader.CCRImageLoader;
import com.ccr.achenglibrary.photopicker.util.CCRAsyncTask;
import com.ccr.achenglibrary.photopicker.util.CCRPhotoPickerUtil;
import com.ccr.achenglibrary.photopicker.util.CCRSavePhotoTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the save-task callback so that a finished or cancelled save clears mSavePhotoTask and
 * lets savePic start a new one.
 */
public class ChamberAlbumPhotoPreviewActivity extends BaseActivity implements CCRAsyncTask.Callback<Void> {
    /**
     * These extra keys are written by show() and read by initData; both sides must use the same
     * constants.
     */
    private static final String KEY_ALBUM_ID = "key_album_id";
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_MEMBER_ID = "key_member_id";
    // 留言请求码
    private static final int REQUEST_CODE_MESSAGE = 100;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvMessages;
    private ViewPager viewPager;

    private String mAlbumId;
    /**
     * Position of the visible page, also read by the message button and by onActivityResult to
     * pick the photo whose messages are shown.
     */
    private int mIndex;
    private String memberId;
    /**
     * The only photo list; it is cleared and refilled in place on each load and is the same list
     * object handed to every adapter.
     */
    private List<AlibumItemBean> mPhotoList;
    /**
     * Non-null while a save is pending; savePic refuses new saves until a callback or onDestroy
     * clears it.
     */
    private CCRSavePhotoTask mSavePhotoTask;

    public static void show(Activity activity, String albumId, int index, String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberAlbumPhotoPreviewActivity.class);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_album_photo_preview;
    }

    @Override
    protected void initData() {
        super.initData();
        mAlbumId = getIntent().getStringExtra(KEY_ALBUM_ID);
        // Falls back to the first photo when no index extra was passed; out-of-range values are
        // clamped later, after the list loads.
        mIndex = getIntent().getIntExtra(KEY_INDEX, 0);
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);

        // Created empty before initView runs, so the click and page listeners can check its size
        // before any data arrives.
        mPhotoList = new ArrayList<>();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvMessages = findViewById(R.id.tv_toolbar_action2);
        viewPager = findViewById(R.id.vp_photo_preview);

        ivBack.setOnClickListener(mClick);
        tvMessages.setOnClickListener(mClick);
        viewPager.addOnPageChangeListener(mPageChange);

        // The page listener is attached before the first load, so a setCurrentItem jump to a
        // non-zero start index can also reach onPageSelected.
        getPhotoList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes a download callback that arrives after destruction find null at
        // the check in onSuccess and skip the save.
        if (mSavePhotoTask != null) {
            mSavePhotoTask.cancelTask();
            mSavePhotoTask = null;
        }
        viewPager.removeOnPageChangeListener(mPageChange);
    }

    private PhotoViewWithCommentView.PhotoViewWithCommentListener commentListener = new PhotoViewWithCommentView.PhotoViewWithCommentListener() {
        @Override
        public void onEdit(String photoId, String title) {
            // Built with create() rather than show() so the custom layout can be set with zero
            // padding before it is displayed.
            final AlertDialog builder = new AlertDialog.Builder(ChamberAlbumPhotoPreviewActivity.this).create();
            View v = View.inflate(ChamberAlbumPhotoPreviewActivity.this, R.layout.dialog_album_edit, null);
            TextView tvTitle = v.findViewById(R.id.tv_title);
            TextView tvEditConfirm = v.findViewById(R.id.tv_edit_confirm);
            EditText etAlbumName = v.findViewById(R.id.et_album_name);

            tvTitle.setText("图片描述");
            etAlbumName.setHint("请输入图片描述");
            etAlbumName.setText(title);

            // 设置间距
            builder.setView(v, 0, 0, 0, 0);
            builder.show();

            // 编辑确定点击
            tvEditConfirm.setOnClickListener(v1 -> {
                String newTitle = etAlbumName.getText().toString().trim();
                // A blank or whitespace-only description is rejected with a toast and the dialog
                // stays open for another try.
                if (TextUtils.isEmpty(newTitle)) {
                    ToastMaster.toast("请输入图片描述");
                    return;
                }
                String token = PrefUtils.getAccessToken();
                ServiceClient.getService().updatePhotoTitle(token, photoId, newTitle)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(ServiceResult result) {
                                ToastMaster.toast("提交成功");
                                // Reloads the whole album so the pager shows the new title; mIndex
                                // is kept, so the user stays on the same page if it still exists.
                                getPhotoList();
                            }

                            @Override
                            public void onError(String msg) {
                                super.onError(msg);
                                ToastMaster.toast(msg);
                            }
                        });
                // The dialog closes as soon as the request is sent, so a failure is reported only
                // by the toast in onError.
                builder.dismiss();
            });
        }

        @Override
        public void saveImage(String imageUrl) {
            // 下载保存图片
            savePic(imageUrl);
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                // 留言
                case R.id.tv_toolbar_action2:
                    // Guards against the list being empty or not yet loaded, where there is no
                    // photo to attach messages to.
                    if (mIndex >= mPhotoList.size()) return;
                    String photoId = mPhotoList.get(mIndex).getId();
                    // The request code lets onActivityResult refresh the count when the message
                    // screen returns RESULT_OK.
                    ChamberMessagesActivity.show(ChamberAlbumPhotoPreviewActivity.this, REQUEST_CODE_MESSAGE, photoId, "PHOTO", memberId);
                    break;
            }
        }
    };

    private void setMessageTips(int num) {
        String tips = "留言(" + num + ")";
        tvMessages.setText(tips);
    }

    /**
     * For an index outside the list the label is set straight to zero; for example, an empty album
     * gives mIndex 0 and size 0, so the label shows a count of 0 with no request.
     */
    private void getMessagesData(int index) {
        if (index < mPhotoList.size()) {
            String photoId = mPhotoList.get(index).getId();
            String token = PrefUtils.getAccessToken();
            ServiceClient.getService().getMessageList(token, photoId, "PHOTO")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult<ListInfo<MessageList>>>() {
                        @Override
                        public void onSuccess(ServiceResult<ListInfo<MessageList>> result) {
                            // The count is the size of the list in this response, not a separate
                            // total field.
                            int num = result.getData().getList().size();
                            setMessageTips(num);
                        }
                    });
        } else {
            setMessageTips(0);
        }
    }

    // 获取相片列表
    private void getPhotoList() {
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        // Asks for page 1 with up to 1000 items, sorted by create_time, so the pager holds at most
        // the first 1000 photos of the album.
        ServiceClient.getService().listAlbumPhoto(token, 1, 1000, mAlbumId, "create_time")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<List<AlibumItemBean>>>() {
                    @Override
                    public void onSuccess(ServiceResult<List<AlibumItemBean>> result) {
                        List<AlibumItemBean> list = result.getData();
                        mPhotoList.clear();
                        if (list != null && !list.isEmpty()) {
                            mPhotoList.addAll(list);
                        }
                        // A fresh adapter is built on every load, which recreates one view per
                        // photo.
                        ContentAdapter adapter = new ContentAdapter(mPhotoList, commentListener);
                        viewPager.setAdapter(adapter);
                        // Clamping example: a start index of 5 with 3 photos sets mIndex to 0 and
                        // the title "1/3"; an empty album also leaves mIndex 0, giving the title
                        // "1/0".
                        if (mIndex < mPhotoList.size()) {
                            viewPager.setCurrentItem(mIndex);
                        } else {
                            if (mPhotoList.size() > 0) {
                                mIndex = 0;
                                viewPager.setCurrentItem(mIndex);
                            } else {
                                mIndex = 0;
                            }
                        }
                        String title = (mIndex + 1) + "/" + mPhotoList.size();
                        tvTitle.setText(title);
                        // 获取留言
                        getMessagesData(mIndex);
                        // The progress indicator is hidden once the message request has been
                        // started, not when it finishes.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return refreshes the count; cancelling the message screen leaves the
        // label unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_MESSAGE:
                    getMessagesData(mIndex);
                    break;
            }
        }
    }

    // 滑动监听
    private ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions beyond the loaded list are ignored, so mIndex always stays within the
            // current list.
            if (position < mPhotoList.size()) {
                mIndex = position;
                String title = (mIndex + 1) + "/" + mPhotoList.size();
                tvTitle.setText(title);
                getMessagesData(mIndex);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Creates one view per photo up front and reuses it by position, so instantiateItem and
     * destroyItem only attach and detach the same instances.
     */
    public class ContentAdapter extends PagerAdapter {

        private List<PhotoViewWithCommentView> imageViewList;
        private List<AlibumItemBean> photoList;

        ContentAdapter(List<AlibumItemBean> data, PhotoViewWithCommentView.PhotoViewWithCommentListener cb) {
            this.imageViewList = new ArrayList<>();
            this.photoList = data;
            for (AlibumItemBean bean : data) {
                PhotoViewWithCommentView view = new PhotoViewWithCommentView(ChamberAlbumPhotoPreviewActivity.this);
                view.setListener(cb);
                imageViewList.add(view);
            }
        }

        @Override
        public int getCount() {
            return this.imageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object returned by instantiateItem is the page view itself, so identity is
            // enough to match them.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            // Only detaches the view; it stays in imageViewList for reuse when the page comes
            // back.
            container.removeView(imageViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViewList.get(position), 0);
            PhotoViewWithCommentView view = imageViewList.get(position);
            AlibumItemBean bean = photoList.get(position);
            // Values are set again on every attach, so a reused view always shows the data for its
            // own position.
            view.setValue(bean.getId(), bean.getUrl(), bean.getTitle());
            return imageViewList.get(position);
        }
    }

    /**
     * Synchronized together with the null check so that only one save runs at a time; a second
     * call while one is pending returns without any message.
     */
    private synchronized void savePic(String url) {
        if (mSavePhotoTask != null) {
            return;
        }
        File downloadFile = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
        if (url.startsWith("file")) {
            File file = new File(url.replace("file://", ""));
            if (file.exists()) {
                CCRPhotoPickerUtil.showSafe(getString(R.string.bga_pp_save_img_success_folder, file.getParentFile().getAbsolutePath()));
                updateImg(file);
                return;
            }
        }
        // Remote images are named by the MD5 of the URL plus ".jpg", so the same URL always maps
        // to the same file and an existing copy is reused instead of downloaded again.
        File file = new File(downloadFile, CCRPhotoPickerUtil.md5(url) + ".jpg");
        if (file.exists()) {
            CCRPhotoPickerUtil.showSafe(getString(R.string.bga_pp_save_img_success_folder, downloadFile.getAbsolutePath()));
            updateImg(file);
            return;
        }
        // The task is stored before the download starts, so calls made during the download are
        // already blocked by the check above.
        mSavePhotoTask = new CCRSavePhotoTask(this, this, file);
        CCRImage.download(url, new CCRImageLoader.DownloadDelegate() {
            @Override
            public void onSuccess(String url2, Bitmap bitmap) {
                // The task may have been cleared by onDestroy while the download was running; in
                // that case the bitmap is dropped.
                if (mSavePhotoTask != null) {
                    mSavePhotoTask.setBitmapAndPerform(bitmap);
                }
            }

            @Override
            public void onFailed(String url2) {
                // Clearing the task after a failed download allows the user to try saving again.
                mSavePhotoTask = null;
                CCRPhotoPickerUtil.show(R.string.bga_pp_save_img_failure);
            }
        });
    }

    private void updateImg(File file) {
        // Sends a media-scanner broadcast for the file so that gallery apps pick up the saved or
        // existing image.
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri localUri = Uri.fromFile(file);
        localIntent.setData(localUri);
        sendBroadcast(localIntent);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // Runs when the save task completes and frees savePic for the next request.
        mSavePhotoTask = null;
    }

    @Override
    public void onTaskCancelled() {
        // A cancelled task also frees savePic, the same as a completed one.
        mSavePhotoTask = null;
    }
}
