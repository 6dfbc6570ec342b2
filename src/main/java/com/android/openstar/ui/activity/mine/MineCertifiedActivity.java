/*
 * Lets the user submit real-name verification, which is a name, an ID card number and photos of
 * both sides of the ID card. On start it loads the user's record from the service and unlocks the
 * form only when the certified status is "0" or "3"; otherwise it shows the stored values
 * read-only. Photos picked from the gallery are compressed by Luban into a temp folder, and the
 * result path is kept for the matching side. Submitting checks the fields, then uploads the two
 * files one after another, collects the returned URLs and sends them with the name and number. The
 * temp folder's files are deleted when the activity is destroyed.
 */
package com.android.openstar.ui.activity.mine;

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
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.StringCheck;
import com.android.openstar.utils.ToastMaster;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 认证页
 */
public class MineCertifiedActivity extends BaseActivity {

    /**
     * These request codes travel from doSelectPhoto through onActivityResult into
     * doCompressPicture, where they decide which side's path and ImageView receive the compressed
     * image.
     */
    private static final int REQUEST_CODE_ID_CARD_FRONT = 1;
    private static final int REQUEST_CODE_ID_CARD_BACK = 2;

    private EditText etRealName;
    private EditText etIdcard;
    private ImageView ivIdCardFront;
    private ImageView ivIdCardBack;

    private TextView tvToolbarAction;

    /**
     * Both arrays are indexed the same way, with 0 for the front and 1 for the back: mUploadList
     * holds local paths and mFinishUploadList holds the URLs the server returns. Their length of
     * 2, set in initData, is what ends the doUpload chain.
     */
    private String[] mUploadList;
    private String[] mFinishUploadList;

    /**
     * Set only when compression succeeds, so an empty value means that side has no usable photo
     * and doAction refuses to submit.
     */
    private String mFrontFilePath;
    private String mBackFilePath;
    /**
     * Folder under the app's external files directory where Luban writes its output. onDestroy
     * clears it, so compressed images live only as long as this screen.
     */
    private String mTempPath;

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MineCertifiedActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_certified;
    }

    @Override
    protected void initData() {
        super.initData();

        // The folder is created up front so that Luban's setTargetDir has a place to write before
        // any photo is picked.
        mTempPath = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        FileUtils.createdirectory(mTempPath);

        mUploadList = new String[2];
        mFinishUploadList = new String[2];

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolBar();

        etRealName = findViewById(R.id.et_input_realname);
        etIdcard = findViewById(R.id.et_input_id_card);
        ivIdCardFront = findViewById(R.id.iv_id_card_front);
        ivIdCardBack = findViewById(R.id.iv_id_card_back);

        // Editability is decided only when this request succeeds. Until then the ID card images
        // have no click listener, so tapping them does nothing.
        getIdCardInfo();
    }

    private void initToolBar() {
        ImageView btnToolbarLeft = findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarAction = findViewById(R.id.tv_toolbar_action);

        btnToolbarLeft.setOnClickListener(mClick);

        tvToolbarTitle.setText("实名认证");
        tvToolbarTitle.setVisibility(View.VISIBLE);

        // Its visibility is switched later by getIdCardInfo, which hides it once verification is
        // locked.
        tvToolbarAction.setOnClickListener(mClick);
        tvToolbarAction.setText("提交认证");
    }

    /**
     * The request code is handed back in onActivityResult and tells which ID side the picked image
     * belongs to.
     */
    private void doSelectPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    private void doCompressPicture(File file, final int requestCode) {
        if (!file.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }

        // ignoreBy(100) tells Luban to skip compressing images under 100 KB. Progress is shown in
        // onStart and hidden in both onSuccess and onError, so the dialog never stays up after a
        // result.
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("处理图片中...");
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        // Any other request code stores nothing and only hides the progress
                        // dialog.
                        if (REQUEST_CODE_ID_CARD_FRONT == requestCode) {
                            mFrontFilePath = file.getAbsolutePath();
                            Glide.with(MineCertifiedActivity.this).load(file).into(ivIdCardFront);
                        } else if (REQUEST_CODE_ID_CARD_BACK == requestCode) {
                            mBackFilePath = file.getAbsolutePath();
                            Glide.with(MineCertifiedActivity.this).load(file).into(ivIdCardBack);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("图片处理失败，请重试");
                        hideProgress();
                    }
                }).launch();
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_toolbar_action:
                    doAction();
                    break;
                case R.id.iv_id_card_front:
                    doSelectPhoto(REQUEST_CODE_ID_CARD_FRONT);
                    break;
                case R.id.iv_id_card_back:
                    doSelectPhoto(REQUEST_CODE_ID_CARD_BACK);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent is ignored silently. Only a returned Intent without
        // a URI shows a toast.
        if (RESULT_OK == resultCode && null != data) {
            Uri uri = data.getData();
            if (null == uri) {
                ToastMaster.toast("图片不存在");
                return;
            }
            // ImageUtils turns the content URI into a file path. If that file does not exist,
            // doCompressPicture reports it instead of compressing.
            String path = ImageUtils.getContentImage(this, uri);
            File file = new File(path);
            doCompressPicture(file, requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除缓存文件夹
        DataCleanManager.deleteFilesByDirectory(new File(mTempPath));
    }

    private void getIdCardInfo() {
        showProgress("加载中...");
        String smember_id = PrefUtils.getAccessToken();
        ServiceClient.getService().getUserInfo(smember_id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        // The fetched record is saved locally before the UI reads from it, so
                        // other screens see the same certification status.
                        UserInfo userInfo = result.getData();
                        //更新用户信息
                        updateLocalUserInfo(userInfo);

                        String id_card_name = userInfo.getId_card_name();
                        String idcard = userInfo.getIdcard();
                        String idcard_front = userInfo.getIdcard_front();
                        String idcard_back = userInfo.getIdcard_back();
                        String certified = userInfo.getCertified();
                        // 状态为 "0" 或 "3" 时允许填写提交
                        boolean canEdit = "0".equals(certified) || "3".equals(certified);

                        tvToolbarAction.setVisibility(canEdit ? View.VISIBLE : View.GONE);
                        etRealName.setFocusable(canEdit);
                        // When editable, the fields are cleared for fresh input. When locked, the
                        // server's name and number are shown and setFocusable(false) stops the
                        // user from typing.
                        etRealName.setText(canEdit ? "" : id_card_name);
                        etIdcard.setFocusable(canEdit);
                        etIdcard.setText(canEdit ? "" : idcard);
                        // A null listener removes tap-to-pick, so the photos cannot be replaced
                        // while the form is locked.
                        ivIdCardFront.setOnClickListener(canEdit ? mClick : null);
                        ivIdCardBack.setOnClickListener(canEdit ? mClick : null);

                        // Server images load only in the locked state. In the editable state the
                        // views keep their layout placeholders until the user picks a photo.
                        if (!TextUtils.isEmpty(idcard_front) && !canEdit) {
                            Glide.with(MineCertifiedActivity.this).load(idcard_front).into(ivIdCardFront);
                        }
                        if (!TextUtils.isEmpty(idcard_back) && !canEdit) {
                            Glide.with(MineCertifiedActivity.this).load(idcard_back).into(ivIdCardBack);
                        }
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
     * The checks run in order and only the first failure is reported. For example, an empty name
     * toasts about the name even when the ID number is also invalid.
     */
    private void doAction() {
        String realName = etRealName.getText().toString();
        String idcard = etIdcard.getText().toString();

        if (TextUtils.isEmpty(realName)) {
            ToastMaster.toast("姓名不能为空");
        } else if (!StringCheck.isIDCard(idcard)) {
            ToastMaster.toast("身份证号码格式不正确");
        } else if (TextUtils.isEmpty(mFrontFilePath)) {
            ToastMaster.toast("请选择身份证正面照片");
        } else if (TextUtils.isEmpty(mBackFilePath)) {
            ToastMaster.toast("请选择身份证反面照片");
        } else {
            // The URL slots are cleared so that URLs from an earlier, partly failed attempt cannot
            // be sent again.
            mFinishUploadList[0] = "";
            mFinishUploadList[1] = "";

            mUploadList[0] = mFrontFilePath;
            mUploadList[1] = mBackFilePath;

            doUpload(0);
        }
    }

    private void doUpload(final int position) {
        // The chain ends once every index has been handled. With two entries, doUpload(0) leads to
        // doUpload(1), then doUpload(2) calls doAuthenticate.
        if (position >= mUploadList.length) {
            doAuthenticate();
            return;
        }

        // Progress stays visible across the whole chain. It is hidden only on doAuthenticate's
        // failure paths, when its request fails, or by the getIdCardInfo reload after success.
        showProgress("上传图片中...");

        String filePath = mUploadList[position];
        File file = new File(filePath);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));

        MultipartBody multipartBody = builder.build();

        ServiceClient.getService().doUpload(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo uploadInfo = result.getData();
                        if (null != uploadInfo) {
                            String url = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // The URL is stored at the same index as its source file, so
                                // doAuthenticate can tell front from back.
                                mFinishUploadList[position] = url;
                                doUpload(position + 1);
                                return;
                            }
                        }
                        // Missing data or a blank URL goes through this observer's own onError,
                        // which toasts and moves on with the slot left empty.
                        onError("图片上传失败");
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);

                        // Upload failures do not stop the chain. The empty slot is caught by
                        // doAuthenticate, which names the side that failed.
                        doUpload(position + 1);
                    }
                });
    }

    private void doAuthenticate() {
        String frontUrl = mFinishUploadList[0];
        String backUrl = mFinishUploadList[1];

        // Each side is checked separately so the toast says which photo failed. Nothing is sent
        // unless both URLs are present.
        if (TextUtils.isEmpty(frontUrl)) {
            ToastMaster.toast("身份证正面照片上传失败");
            hideProgress();
            return;
        }

        if (TextUtils.isEmpty(backUrl)) {
            ToastMaster.toast("身份证反面照片上传失败");
            hideProgress();
            return;
        }

        showProgress("提交中...");

        String smember_id = PrefUtils.getAccessToken();
        String realName = etRealName.getText().toString();
        String idcard = etIdcard.getText().toString();
        ServiceClient.getService().doAuthenticate(smember_id, realName, idcard, frontUrl, backUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("提交成功！");
                        // Reloading after success lets getIdCardInfo read the new status, which
                        // locks the form unless the status is "0" or "3", and its handler hides
                        // the progress dialog.
                        getIdCardInfo();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);

                        hideProgress();
                    }
                });

    }
}
