/*
 * Full-screen, swipeable preview of a list of uploaded photos, started through show with the list
 * and a starting index passed as intent extras. initData reads those extras, and initView builds a
 * ContentAdapter through getPhotoList, which sets the toolbar title to "page/total". The
 * page-change listener keeps mIndex and the title in step while swiping. Each page's view reports
 * two actions back through commentListener: editing a photo's comment, which is sent to the
 * service, and saving the image, which downloads it and registers it with the media scanner. A
 * single mSavePhotoTask field lets only one save run at a time.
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
import com.android.openstar.model.ServiceStringResult;
import com.android.openstar.model.UploadInfo;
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

public class PhotoPreviewActivity extends BaseActivity implements CCRAsyncTask.Callback<Void> {

    private static final String KEY_INDEX = "key_index";
    private static final String KEY_MEMBER_ID = "key_member_id";
    private static final String KEY_PHOTO_LIST = "key_photo_list";

    /**
     * The list is copied into an ArrayList because putExtra needs a Serializable value and the
     * List interface is not one. initData reads it back with getSerializableExtra, so UploadInfo
     * must be serializable too.
     */
    public static void show(Activity activity, List<UploadInfo> photoList, int index, String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPreviewActivity.class);
        intent.putExtra(KEY_PHOTO_LIST, new ArrayList<>(photoList));
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivity(intent);
    }
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvMessages;
    private ViewPager viewPager;

    private CCRSavePhotoTask mSavePhotoTask;
    /**
     * Zero-based position of the page on screen. The comment-edit callback uses it to choose which
     * list entry to update.
     */
    private int mIndex;

    /**
     * Handles actions from every page view. A comment edit changes the entry at mIndex, not the
     * entry found by photoId, so it assumes the edited page is the current one.
     */
    private PhotoViewWithCommentView.PhotoViewWithCommentListener commentListener = new PhotoViewWithCommentView.PhotoViewWithCommentListener() {
        @Override
        public void onEdit(String photoId, String currentComment) {
            AlertDialog dialog = new AlertDialog.Builder(PhotoPreviewActivity.this).create();
            View view = View.inflate(PhotoPreviewActivity.this, R.layout.dialog_album_edit, null);
            TextView tvDialogTitle = view.findViewById(R.id.tv_title);
            TextView tvConfirm = view.findViewById(R.id.tv_edit_confirm);
            EditText etContent = view.findViewById(R.id.et_album_name);
            tvDialogTitle.setText("图片描述");
            etContent.setHint("请输入图片描述");
            etContent.setText(currentComment);
            dialog.setView(view, 0, 0, 0, 0);
            dialog.show();
            // An empty or whitespace-only entry shows a toast and keeps the dialog open. Any other
            // text is sent, and the dialog is dismissed straight away without waiting for the
            // response.
            tvConfirm.setOnClickListener(v -> {
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastMaster.toast("请输入图片描述");
                    return;
                }
                String token = PrefUtils.getAccessToken();
                ServiceClient.getService().updatePhotoComment(token, photoId, content).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MyObserver<ServiceStringResult>() {
                            @Override
                            public void onSuccess(ServiceStringResult serviceResult) {
                                ToastMaster.toast("提交成功");
                                // On success the stored comment is updated and the adapter is
                                // rebuilt, so the pages show the new text. getPhotoList then
                                // returns to mIndex.
                                mPhotoList.get(mIndex).setComment(content);
                                getPhotoList();
                            }

                            @Override
                            public void onError(String error) {
                                super.onError(error);
                                ToastMaster.toast(error);
                            }
                        });
                dialog.dismiss();
            });
        }

        @Override
        public void saveImage(String url) {
            savePic(url);
        }
    };

    private List<UploadInfo> mPhotoList;

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_toolbar_back) {
                onBackPressed();
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only in-range positions move mIndex. For example, position 2 of 5 photos sets mIndex
            // to 2 and the title to "3/5".
            if (position < mPhotoList.size()) {
                mIndex = position;
                String title = (mIndex + 1) + "/" + mPhotoList.size();
                tvTitle.setText(title);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds one page view per photo up front and keeps them for the adapter's whole life. Pages
     * are therefore attached and detached but never recreated.
     */
    public class ContentAdapter extends PagerAdapter {
        private List<PhotoViewWithCommentView> imageViewList = new ArrayList<>();
        private List<UploadInfo> photoList;

        ContentAdapter(List<UploadInfo> photoList, PhotoViewWithCommentView.PhotoViewWithCommentListener listener) {
            super();
            this.photoList = photoList;
            for (UploadInfo url : photoList) {
                PhotoViewWithCommentView imageView = new PhotoViewWithCommentView(PhotoPreviewActivity.this);
                imageView.setListener(listener);
                imageViewList.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return imageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the container. The instance stays in imageViewList and is
            // reattached by a later instantiateItem.
            container.removeView(imageViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(imageViewList.get(position), 0);
            PhotoViewWithCommentView photo = imageViewList.get(position);
            UploadInfo uploadInfo = photoList.get(position);
            // Values are bound again every time a page is attached, so a page shows whatever the
            // photo list holds at that moment.
            photo.setValue(uploadInfo.getId(), uploadInfo.getUrl(), uploadInfo.getComment());
            return imageViewList.get(position);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_photo_preview;
    }

    @Override
    protected void initData() {
        super.initData();
        mIndex = getIntent().getIntExtra(KEY_INDEX, 0);
        mPhotoList = (List<UploadInfo>) getIntent().getSerializableExtra(KEY_PHOTO_LIST);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvMessages = findViewById(R.id.tv_toolbar_action2);
        tvMessages.setVisibility(View.GONE);
        viewPager = findViewById(R.id.vp_photo_preview);
        ivBack.setOnClickListener(mClick);
        viewPager.addOnPageChangeListener(mPageChange);
        // Needs mPhotoList to be set already by initData, because getPhotoList reads its size.
        getPhotoList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(mPageChange);
    }

    /**
     * Replaces the adapter with a new one built from mPhotoList and reselects a valid page. It is
     * called at start-up and after each successful comment edit.
     */
    private void getPhotoList() {
        ContentAdapter contentAdapter = new ContentAdapter(mPhotoList, commentListener);
        viewPager.setAdapter(contentAdapter);
        // Clamps an out-of-range starting index. For example, with mIndex 7 and 3 photos, mIndex
        // becomes 0 and the title becomes "1/3". With an empty list, mIndex is set to 0 and no
        // page is selected.
        if (mIndex < mPhotoList.size()) {
            viewPager.setCurrentItem(mIndex);
        } else if (mPhotoList.size() > 0) {
            mIndex = 0;
            viewPager.setCurrentItem(0);
        } else {
            mIndex = 0;
        }
        String title = (mIndex + 1) + "/" + mPhotoList.size();
        tvTitle.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存图片到本地
     */
    private synchronized void savePic(String url) {
        // A save is already in progress, so this request is dropped. The field is cleared again in
        // onFailed, onPostExecute or onTaskCancelled.
        if (mSavePhotoTask != null) {
            return;
        }

        File downloadDir = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
        // For a file URL the scheme is stripped to get a filesystem path. If that file exists, its
        // folder is reported and it is scanned, with no download. If it does not exist, the code
        // falls through to the download path below.
        if (url.startsWith("file")) {
            File localFile = new File(url.replace("file://", ""));
            if (localFile.exists()) {
                CCRPhotoPickerUtil.showSafe(getString(R.string.bga_pp_save_img_success_folder, localFile.getParentFile().getAbsolutePath()));
                updateImg(localFile);
                return;
            }
        }

        // The cached file name is the MD5 of the URL plus ".jpg", so saving the same URL twice
        // reuses the earlier file instead of downloading again.
        File saveImgFile = new File(downloadDir, CCRPhotoPickerUtil.md5(url) + ".jpg");
        if (saveImgFile.exists()) {
            CCRPhotoPickerUtil.showSafe(getString(R.string.bga_pp_save_img_success_folder, downloadDir.getAbsolutePath()));
            updateImg(saveImgFile);
        } else {
            // The task is created before the download starts so that onSuccess can hand it the
            // bitmap. Its callbacks come back to this activity through onPostExecute and
            // onTaskCancelled.
            mSavePhotoTask = new CCRSavePhotoTask(this, this, saveImgFile);
            CCRImage.download(url, new CCRImageLoader.DownloadDelegate() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    mSavePhotoTask.setBitmapAndPerform(bitmap);
                }

                @Override
                public void onFailed(String url) {
                    // Clearing the field here lets the user try the save again after a failed
                    // download.
                    mSavePhotoTask = null;
                    CCRPhotoPickerUtil.show(R.string.bga_pp_save_img_failure);
                }
            });
        }
    }

    /**
     * Broadcasts a media-scan request for the file so that it appears in gallery apps.
     */
    private void updateImg(File path) {
        Uri uri = Uri.fromFile(path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // Runs when the save task finishes and frees the single save slot guarded in savePic.
        mSavePhotoTask = null;
    }

    @Override
    public void onTaskCancelled() {
        mSavePhotoTask = null;
    }
}
