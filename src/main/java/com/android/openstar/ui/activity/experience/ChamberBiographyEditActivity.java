/*
 * Lets the user create a new secret-biography entry or rename an existing one, with an optional
 * cover picture. `show` starts it for a result with the id, title, cover URL, edit flag and member
 * id as extras; `initData` reads them back and creates a temporary folder. Tapping the cover opens
 * the image picker. The picked image then flows through `onActivityResult`, `doCompressPicture`
 * (Luban, writing into the temp folder) and `doUpload`, which stores the returned URL in
 * `mTantraUrl`. Saving sends the title and `mTantraUrl` to the create or update endpoint and
 * finishes with `RESULT_OK`. `onDestroy` clears the temp folder's files.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Description: 新建密传界面
 */
public class ChamberBiographyEditActivity extends BaseActivity {

    /**
     * 跳转的requestCode
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 100;

    /**
     * Extra keys shared by `show` (writer) and `initData` (reader); both sides must use the same
     * constants or the values arrive as null/false.
     */
    private static final String KEY_TANTRA_ID = "key_tantra_id";
    private static final String KEY_TANTRA_TITLE = "key_tantra_title";
    private static final String KEY_TANTRA_URL = "key_tantra_url";
    private static final String KEY_MEMBER_ID = "key_member_id";
    private static final String KEY_IS_EDIT = "key_is_edit";

    private String mTantraId;
    private String mTantraTitle;
    private String mTantraUrl;

    private boolean mIsEdit;
    /**
     * Absolute folder built in `initData`; it is Luban's output target and is emptied again in
     * `onDestroy`.
     */
    private String mTempPath;

    private EditText etTitle;
    private ImageView ivCover;
    private String memberId;

    /**
     * `forResult` is the request code the caller receives back; this screen reports only
     * `RESULT_OK`, after a successful save.
     */
    public static void show(Activity activity, int forResult, String id, String title, String url,
                            boolean isEdit, String memberId) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberBiographyEditActivity.class);
        intent.putExtra(KEY_TANTRA_ID, id);
        intent.putExtra(KEY_TANTRA_TITLE, title);
        intent.putExtra(KEY_TANTRA_URL, url);
        intent.putExtra(KEY_IS_EDIT, isEdit);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        activity.startActivityForResult(intent, forResult);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_biography_edit;
    }

    @Override
    protected void initData() {
        super.initData();
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        mTantraId = getIntent().getStringExtra(KEY_TANTRA_ID);
        mTantraTitle = getIntent().getStringExtra(KEY_TANTRA_TITLE);
        mTantraUrl = getIntent().getStringExtra(KEY_TANTRA_URL);
        mIsEdit = getIntent().getBooleanExtra(KEY_IS_EDIT, false);
        // Plain string concatenation, so `Constants.PATH_TEMP` must supply its own leading
        // separator for the path to land inside the app's external files dir.
        mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        //创建临时目录
        FileUtils.createdirectory(mTempPath);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        etTitle = findViewById(R.id.et_title);
        ivCover = findViewById(R.id.iv_cover);

        etTitle.setText(mTantraTitle);
        ivCover.setOnClickListener(mClick);

        // Only edit mode shows the stored cover; in create mode the view keeps its layout image
        // until an upload succeeds.
        if (mIsEdit) {
            GlideApp.with(this)
                    .load(mTantraUrl)
                    .placeholder(R.drawable.unknown)
                    .error(R.drawable.unknown)
                    .dontAnimate()
                    .into(ivCover);
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        TextView tvAction = findViewById(R.id.tv_toolbar_action);

        // The toolbar title depends on `mIsEdit`, so `initData` must have run before this.
        tvTitle.setText(mIsEdit ? "修改名称" : "添加密传");
        tvAction.setText("保存");
        tvAction.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(mClick);
        tvAction.setOnClickListener(mClick);
    }

    /**
     * One listener serves the back icon, the cover image and the save action, routed by view id;
     * any other id is ignored.
     */
    public View.OnClickListener mClick = view -> {
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                onBackPressed();
                break;
            case R.id.iv_cover:
                //选择图片
                doSelectPhoto();
                break;
            case R.id.tv_toolbar_action: {
                doCreateOrUpdate();
                break;
            }
        }
    };

    /**
     * 空间不足，提示购买
     */
    private void showBuyTipsDialog() {
        // The id is read when the dialog is built and handed to `MineBuyActivity` only if the user
        // confirms.
        String id = PrefUtils.getOpenStarId();
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle(getString(R.string.dialog_buy_star_title));
        dialog.setContent(getString(R.string.dialog_buy_star_content));
        dialog.setConfirmText(getString(R.string.dialog_buy_star_button_buy));
        dialog.setCancelText(getString(R.string.dialog_buy_star_button_cancel));
        // Both buttons close the dialog; only the confirm button additionally opens the purchase
        // screen.
        dialog.setClick(view -> {
            int id1 = view.getId();
            if (id1 == R.id.tv_confirm) {
                MineBuyActivity.show(this, id, true);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 选择图片
     */
    private void doSelectPhoto() {
        // The result comes back in `onActivityResult` under `REQUEST_CODE_SELECT_PICTURE`.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * 图片压缩
     */
    private void doCompressPicture(File file) {
        // Guards against a path that resolves to nothing on disk, before any progress UI is shown.
        if (!file.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }

        // Luban works asynchronously and reports through the listener below. `ignoreBy(100)` is
        // its size threshold in kilobytes, so small images may be handed on without being
        // recompressed.
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // Progress is shown only once compression actually starts. The matching
                        // `hideProgress` happens in `onError` here or at the end of `doUpload`.
                        showProgress("处理图片中...");
                    }

                    // On success the progress dialog is left open, because `doUpload` immediately
                    // replaces its text and hides it when the upload finishes.
                    @Override
                    public void onSuccess(int index, File compressFile) {
                        //图片处理成功进行上传
                        doUpload(compressFile);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        // The toast comes before `hideProgress`; `mTantraUrl` keeps its previous
                        // value, so a later save still uses the old cover.
                        ToastMaster.toast("图片处理失败，请重试");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * 封面上传
     */
    private void doUpload(File file) {
        // Re-showing progress swaps the "processing" text for "uploading" while the same flow
        // continues.
        showProgress("上传中...");

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // This request body wrapper forwards byte counts to `setProgress`, so the dialog can show
        // upload percentage.
        RequestBody fileBody = OnProgressRequestBody.create(MediaType.parse("multipart/form-data"), file, new IOnProgressListener() {
            @Override
            public void onProgress(long progress, long total) {
                setProgress(progress, total);
            }
        });
        // The server reads the image from a form part named "file"; the file's own name is sent as
        // the filename.
        builder.addFormDataPart("file", file.getName(), fileBody);
        MultipartBody multipartBody = builder.build();

        // The network call runs on the IO scheduler and the result is delivered on the main
        // thread, since the callbacks touch views.
        ServiceClient.getService()
                .doUpload(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> baseResult) {
                        UploadInfo data = baseResult.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // The URL is kept only in memory; nothing is saved on the server
                                // until the user taps save and `doCreateOrUpdate` sends it.
                                mTantraUrl = url;
                                GlideApp.with(ChamberBiographyEditActivity.this)
                                        .load(mTantraUrl)
                                        .placeholder(R.drawable.unknown)
                                        .error(R.drawable.unknown)
                                        .dontAnimate()
                                        .into(ivCover);
                                hideProgress();
                                return;
                            }
                        }
                        // A response without data or with an empty URL is routed through the same
                        // error path as a network failure, so the user sees a toast and progress
                        // closes.
                        onError("图片上传失败");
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
     * 创建或修改
     */
    private void doCreateOrUpdate() {
        // `getText().toString()` is never null, so this only rejects an empty field; a title of
        // just spaces is still submitted.
        String title = etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastMaster.toast("名称不能为空");
            return;
        }

        showProgress("提交中...");

        String accessToken = PrefUtils.getAccessToken();

        Observable<ServiceResult> observable;

        // Edit mode sends `mTantraId` to the update endpoint; create mode omits it. Both send
        // `mTantraUrl`, which in create mode is null until a cover upload succeeds.
        if (mIsEdit) {
            observable = ServiceClient.getService().updateTantra(accessToken, mTantraId, title, mTantraUrl, memberId);
        } else {
            observable = ServiceClient.getService().createTantra(accessToken, title, mTantraUrl, memberId);
        }

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult baseResult) {
                        hideProgress();
                        // The caller relies on `RESULT_OK` to know it should refresh; on failure
                        // the screen stays open and no result is set.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        // The out-of-space case is detected by exact match on the server's message
                        // text, so any wording change falls through to a plain toast.
                        if ("剩余空间不足，请购买更多空间".equals(msg)) {
                            showBuyTipsDialog();
                        } else {
                            ToastMaster.toast(msg);
                        }
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored entirely. A null `data` on success is also skipped without a
        // message.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_PICTURE: {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            ToastMaster.toast("图片不存在");
                            return;
                        }
                        // The content `Uri` from the picker is turned into a file path so that
                        // Luban can read the image as a `File`.
                        String imagePath = ImageUtils.getContentImage(this, uri);
                        //拿到文件
                        final File file = new File(imagePath);
                        //图片压缩
                        doCompressPicture(file);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the compressed copies left in the temp folder once the screen is gone.
        DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
    }
}
