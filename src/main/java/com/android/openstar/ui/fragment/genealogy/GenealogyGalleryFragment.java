/*
 * A Fragment that shows one page of a genealogy photo album with one, two or four image slots,
 * each with an image and a caption. newInstance fills in the page data and indices, getLayoutId
 * and initView choose the layout and slot setup from the page's type count, and tapping a slot
 * opens a dialog whose options act on the slot stored in selectedIndex. Editing a caption, or
 * picking a photo that is compressed with Luban and uploaded, changes the local page model and
 * then sends the slot to the server through updateGenealogy. Page-level actions (add, delete,
 * settings) are passed to the GalleryOperationListener.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.config.Constants;
import com.android.openstar.listener.GalleryOperationListener;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.GenealogyImage;
import com.android.openstar.model.GenealogyImagePage;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.genealogy.EditGenealogyActivity;
import com.android.openstar.ui.activity.genealogy.GenealogyGallerySettingActivity;
import com.android.openstar.ui.activity.openstar.EditTextActivity;
import com.android.openstar.ui.dialog.GenealogyGalleryDialog;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GenealogyGalleryFragment extends BasePageFragment implements View.OnClickListener {
    /**
     * Request codes for the three activities this fragment starts; onActivityResult tells the
     * results apart only by these distinct values.
     */
    public static final int REQUEST_CODE_EDIT_DESC = 8848;
    public static final int REQUEST_CODE_SELECT_PICTURE = 8849;
    public static final int REQUEST_CODE_GALLERY_SETTING = 8850;
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    /**
     * Page being shown: its images list is indexed by slot (0 to 3), and its imageDirection map is
     * keyed by the 1-based slot number as a string.
     */
    GenealogyImagePage imagePage;
    GenealogyGalleryDialog dialog;
    /**
     * Position of this page, passed to the operation callbacks and the settings screen, and used
     * to index EditGenealogyActivity.genealogyDetail's pages.
     */
    int pageIndex;
    /**
     * Only its parent directory is used, as Luban's output folder in doCompressPicture.
     */
    private File mTempFile;
    /**
     * 0-based slot set by the last image tap; the dialog actions and the async result handlers all
     * read this shared value.
     */
    int selectedIndex = 0;//当前编辑的顺序
    /**
     * May stay null; every use is null-checked, so page actions are then ignored.
     */
    GalleryOperationListener operation = null;

    boolean isVisibleToUser = false;    // 可加载 View
    boolean isInintedView = false;      // 以加载View

    @Override
    public int getFragmentIndex() {
        return fragmentIndex;
    }

    @Override
    public boolean isInintedView() {
        return isVisibleToUser;
    }

    @Override
    public boolean isVisibableToView() {
        return isInintedView;
    }

    @Override
    public View getView() {
        return this.mFragmentView;
    }

    /**
     * Builds the fragment and sets the page data, page position, display position and fragment
     * index straight into fields through setters.
     */
    public static GenealogyGalleryFragment newInstance(GenealogyImagePage imagePage, int pageIndex, int displayPageIndex, int fragmentIndex) {
        GenealogyGalleryFragment fragment = new GenealogyGalleryFragment();
        fragment.setData(imagePage);
        fragment.setPageIndex(pageIndex);
        fragment.setDisplayPageIndex(displayPageIndex);
        fragment.setFragmentIndex(fragmentIndex);

        return fragment;
    }
    @Override
    protected int getLayoutId() {
        if (imagePage == null) {
            return R.layout.fragment_genealogy_gallery_four;
        }
        switch (imagePage.getTypeCount()) {
            case 1:
                return R.layout.fragment_genealogy_gallery;
            case 2:
                return R.layout.fragment_genealogy_gallery_two;
            case 4:
                return R.layout.fragment_genealogy_gallery_four;
        }
        return R.layout.fragment_genealogy_gallery_four;
    }

    private void setData(GenealogyImagePage imagePage) {
        this.imagePage = imagePage;
    }

    private void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    /**
     * Glide transformation that rotates the decoded bitmap by a fixed angle in degrees; the slot
     * loaders use -90 for any direction other than "0".
     */
    public class RotateTransformation extends BitmapTransformation {

        private float rotateRotationAngle = 0f;
        public RotateTransformation(float rotateRotationAngle) {
            this.rotateRotationAngle = rotateRotationAngle;
        }
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateRotationAngle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }
    }
    /**
     * Binds slot 1's views and click listener before the size check, so the slot can be tapped and
     * the dialog opened even when the page has no image for it.
     */
    private void initFirstImage() {
        iv1 = mFragmentView.findViewById(R.id.iv_1);
        tv1 = mFragmentView.findViewById(R.id.tv_1);
        iv1.setOnClickListener(this);
        if (imagePage.getImages().size() < 1) {
            return;
        }
        GenealogyImage image = imagePage.getImages().get(0);
        tv1.setText(image.getTitle());
        // A null or empty URL leaves the view as the layout left it while the caption is still
        // set.
        if (image.getUrl() != null && !image.getUrl().equals("")) {
            // Direction "0" loads the image as is; any other value for key "1" loads it rotated
            // -90 degrees. The timeout of 300*1000 ms is five minutes.
            if (imagePage.getImageDirection().get("1").equals("0")) {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .into(iv1);
            } else {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .dontAnimate()
                        .transform(new RotateTransformation(-90))
                        .into(iv1);
            }
        }
    }

    /**
     * Same steps as the first slot for index 1, with direction key "2"; it needs at least two
     * images to load anything.
     */
    private void initSecondImage() {
        iv2 = mFragmentView.findViewById(R.id.iv_2);
        tv2 = mFragmentView.findViewById(R.id.tv_2);
        iv2.setOnClickListener(this);
        if (imagePage.getImages().size() < 2) {
            return;
        }
        GenealogyImage image = imagePage.getImages().get(1);
        tv2.setText(image.getTitle());
        if (image.getUrl() != null && !image.getUrl().equals("")) {
            if (imagePage.getImageDirection().get("2").equals("0")) {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .dontAnimate()
                        .into(iv2);
            } else {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .dontAnimate()
                        .transform(new RotateTransformation(-90))
                        .into(iv2);
            }
        }
    }

    /**
     * Same steps for index 2, with direction key "3"; it needs at least three images.
     */
    private void initThirdImage() {
        iv3 = mFragmentView.findViewById(R.id.iv_3);
        tv3 = mFragmentView.findViewById(R.id.tv_3);
        iv3.setOnClickListener(this);
        if (imagePage.getImages().size() < 3) {
            return;
        }
        GenealogyImage image = imagePage.getImages().get(2);
        tv3.setText(image.getTitle());
        if (image.getUrl() != null && !image.getUrl().equals("")) {
            if (imagePage.getImageDirection().get("3").equals("0")) {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .dontAnimate()
                        .into(iv3);
            } else {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .dontAnimate()
                        .transform(new RotateTransformation(-90))
                        .into(iv3);
            }
        }
    }

    /**
     * Same steps for index 3, with direction key "4"; it needs all four images.
     */
    private void initFourthImage() {
        iv4 = mFragmentView.findViewById(R.id.iv_4);
        tv4 = mFragmentView.findViewById(R.id.tv_4);
        iv4.setOnClickListener(this);
        if (imagePage.getImages().size() < 4) {
            return;
        }
        GenealogyImage image = imagePage.getImages().get(3);
        tv4.setText(image.getTitle());
        if (image.getUrl() != null && !image.getUrl().equals("")) {
            if (imagePage.getImageDirection().get("4").equals("0")) {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .dontAnimate()
                        .into(iv4);
            } else {
                GlideApp.with(mActivity)
                        .applyDefaultRequestOptions(RequestOptions.timeoutOf(300*1000))
                        .load(image.getUrl())
                        .dontAnimate()
                        .transform(new RotateTransformation(-90))
                        .into(iv4);
            }
        }
    }

    @Override
    protected void initData() {
        // Sets up a temp file under the app's external files dir plus Constants.PATH_TEMP, named
        // by the current time in milliseconds, such as 1700000000000.jpg.
        String filePath = SDCardUtils.getExternalFilesDir(mActivity) + Constants.PATH_TEMP;
        mTempFile = new File(filePath, System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The dialog is created and given this fragment as its click listener before the null
        // check, so its buttons always reach onClick.
        dialog = new GenealogyGalleryDialog(getContext());
        dialog.setClick(this);
        if (imagePage == null) {
            return;
        }
        // The switch has no default: a type count of 3 or any other value binds no slot views, so
        // iv1 to iv4 stay null.
        switch (imagePage.getTypeCount()) {
            case 1:
                initFirstImage();
                break;
            case 2:
                initFirstImage();
                initSecondImage();
                break;
            case 4:
                initFirstImage();
                initSecondImage();
                initThirdImage();
                initFourthImage();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Image taps record the slot and open the dialog; the dialog's buttons then act on that
        // recorded slot.
        switch (view.getId()) {
            case R.id.iv_1:
                selectedIndex = 0;
                dialog.show();
                break;
            case R.id.iv_2:
                selectedIndex = 1;
                dialog.show();
                break;
            case R.id.iv_3:
                selectedIndex = 2;
                dialog.show();
                break;
            case R.id.iv_4:
                selectedIndex = 3;
                dialog.show();
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_desc:
                // Guards against a slot that exists in the layout but has no image in the list,
                // which would make get(selectedIndex) fail.
                if (selectedIndex < imagePage.getImages().size()) {
                    EditTextActivity.show(this, "简介",
                            imagePage.getImages().get(selectedIndex).getTitle(), REQUEST_CODE_EDIT_DESC);
                }
                dialog.dismiss();
                break;
            case R.id.tv_upload:
                if (selectedIndex < imagePage.getImages().size()) {
                    doSelectPhoto();
                }
                dialog.dismiss();
                break;
            case R.id.tv_delete:
                // Delete and add act on the whole page, not the selected slot, so they pass
                // pageIndex to the listener.
                if (operation != null) {
                    operation.onDeletePage(pageIndex);
                }
                dialog.dismiss();
                break;
            case R.id.tv_add:
                if (operation != null) {
                    operation.onNewPage(pageIndex);
                }
                dialog.dismiss();
                break;
            case R.id.tv_setting:
                GenealogyGallerySettingActivity.show(this, REQUEST_CODE_GALLERY_SETTING, pageIndex);
                dialog.dismiss();
                break;
            case R.id.tv_view:
                // Builds the preview list from every image's URL in list order, so selectedIndex
                // lines up with the tapped slot as the start position.
                File saveDir = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
                ArrayList<String> imageList = new ArrayList<>();
                for (GenealogyImage image : imagePage.getImages()) {
                    imageList.add(image.getUrl());
                }
                Intent intent = CCRPhotoPreviewActivity.newIntent(getActivity(), saveDir, imageList, selectedIndex, true, false, true);
                getActivity().startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_DESC) {
                // 修改简介
                String desc = data.getStringExtra(EditTextActivity.KEY_VALUE);
                // The new caption goes into this fragment's model, is sent to the server with the
                // slot's direction under its 1-based key, is copied into the shared
                // genealogyDetail held by EditGenealogyActivity, and then is shown in the matching
                // caption view.
                imagePage.getImages().get(selectedIndex).setTitle(desc);
                updateGenealogy(imagePage.getImages().get(selectedIndex), imagePage.getImageDirection().get("" + (selectedIndex + 1)));
                EditGenealogyActivity.genealogyDetail.getImagePages().get(pageIndex).getImages().get(selectedIndex).setTitle(desc);
                switch (selectedIndex) {
                    case 0:
                        tv1.setText(desc);
                        break;
                    case 1:
                        tv2.setText(desc);
                        break;
                    case 2:
                        tv3.setText(desc);
                        break;
                    case 3:
                        tv4.setText(desc);
                        break;
                }
            } else if (requestCode == REQUEST_CODE_SELECT_PICTURE) {
                // 选择图片
                Uri uri = data.getData();
                if (uri == null) {
                    ToastMaster.toast("图片不存在");
                    return;
                }
                // The content URI is turned into a file path so Luban can read it; a missing file
                // is caught in doCompressPicture.
                String imagePath = ImageUtils.getContentImage(mActivity, uri);
                File file = new File(imagePath);
                doCompressPicture(file);
            } else if (requestCode == REQUEST_CODE_GALLERY_SETTING) {
                // After the settings screen returns OK, the listener is told which page changed.
                if (operation != null) {
                    operation.onPageSettingChanged(pageIndex);
                }
            }
        }
    }
    /**
     * Compresses the picked image into mTempFile's folder, then uploads the result; ignoreBy(100)
     * makes Luban skip compressing files under 100 KB.
     */
    private void doCompressPicture(final File file) {
        if (!file.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }
        Luban.with(mActivity)
                .load(file)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                        showProgress("处理图片中...");
                    }

                    @Override
                    public void onSuccess(int index, File compressFile) {
                        // doUpload shows its own progress message and hides it when it finishes,
                        // so this callback does not hide the compress progress.
                        doUpload(compressFile);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("图片处理失败，请重试");
                        hideProgress();
                    }
                })
                .launch();
    }
    /**
     * Sends the slot's id, URL, caption and direction with the stored access token; the call runs
     * on the IO scheduler and its result is handled on the main thread, where the progress is
     * hidden on both success and error.
     */
    private void updateGenealogy(GenealogyImage image, String direction) {
        showProgress("保存中...");
        ServiceClient.getService().updateGenealogyImage(PrefUtils.getAccessToken(), image.getId() + "", image.getUrl(),
                image.getTitle(), direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {

                    @Override
                    public void onSuccess(ServiceResult result) {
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
     * Opens the system picker for images in external storage; the chosen URI comes back to
     * onActivityResult under REQUEST_CODE_SELECT_PICTURE.
     */
    private void doSelectPhoto() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, REQUEST_CODE_SELECT_PICTURE);
    }
    /**
     * Sends the file as multipart form part "file", forwarding upload byte progress to
     * setProgress, such as 512000 of 1024000 bytes.
     */
    private void doUpload(File file) {
        showProgress("上传中...");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(),
                OnProgressRequestBody.create(MediaType.parse("multipart/form-data"), file, new IOnProgressListener() {
            @Override
            public void onProgress(long progress, long total) {
                GenealogyGalleryFragment.this.setProgress(progress, total);
            }
        }));
        MultipartBody body = builder.build();
        ServiceClient.getService().doUpload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {

                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        // The upload progress is hidden first; updateGenealogy then shows its own
                        // save progress for the follow-up call.
                        hideProgress();
                        UploadInfo uploadInfo = result.getData();
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // selectedIndex is read when the response arrives, and the new URL
                                // is stored in the model before it is sent to the server with the
                                // slot's direction.
                                imagePage.getImages().get(selectedIndex).setUrl(url);
                                updateGenealogy(imagePage.getImages().get(selectedIndex), imagePage.getImageDirection().get("" + (selectedIndex + 1)));
                                // iv1 is the fallback view if selectedIndex matches none of the
                                // cases.
                                ImageView imageView = iv1;
                                switch (selectedIndex) {
                                    case 0:
                                        imageView = iv1;
                                        break;
                                    case 1:
                                        imageView = iv2;
                                        break;
                                    case 2:
                                        imageView = iv3;
                                        break;
                                    case 3:
                                        imageView = iv4;
                                        break;
                                }
                                // The new image is loaded without the rotation used when the page
                                // is first built, with a placeholder shown while it loads and if
                                // it fails.
                                GlideApp.with(mActivity).load(url)
                                        .placeholder(R.drawable.tagcloudiv)
                                        .error(R.drawable.tagcloudiv)
                                        .dontAnimate()
                                        .into(imageView);
                            } else {
                                // A missing or empty URL goes through the same onError path, so
                                // the user sees the toast "图片上传失败".
                                onError("图片上传失败");
                            }
                        } else {
                            onError("图片上传失败");
                        }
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
     * Sets the listener for page delete, add and settings-changed events; until it is set those
     * actions do nothing.
     */
    public void setOperation(GalleryOperationListener operation) {
        this.operation = operation;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The field takes the current value of isInintedView, not the hint parameter; tryToExport
        // runs only when the hint is true.
        this.isVisibleToUser = isInintedView;
        if (isVisibleToUser) {
            Log.d("=== fragment ===", String.format("%s setUserVisibleHint on %d", GenealogyGalleryFragment.class.getName(), fragmentIndex));
            tryToExport();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=== fragment ===", String.format("%s onActivityCreated on %d", GenealogyGalleryFragment.class.getName(), fragmentIndex));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the view as ready before tryToExport, so the check inside sees the started state.
        this.isInintedView = true;
        Log.d("=== fragment ===", String.format("%s onStart on %d", GenealogyGalleryFragment.class.getName(), fragmentIndex));
        tryToExport();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base class tears down the view, so isVisibableToView reports false
        // from here on.
        this.isInintedView = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("=== fragment ===", String.format("%s onHiddenChanged on %d", GenealogyGalleryFragment.class.getName(), fragmentIndex));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("=== fragment ===", String.format("%s onAttach on %d", GenealogyGalleryFragment.class.getName(), fragmentIndex));
    }
}
