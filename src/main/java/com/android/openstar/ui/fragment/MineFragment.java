/*
 * Shows the signed-in user's profile (name, ID, certification state, grade badge and avatar) from
 * the locally stored user info. It reloads that info from the server on the first onStart and
 * whenever an UpdateUserInfoEvent arrives, and fetches storage-space figures on every resume for
 * the capacity dialog. Changing the avatar runs in this order: avatar dialog, gallery pick or
 * camera shot into mTempFile, onActivityResult, Luban compression into the temp directory,
 * multipart upload with progress, then doSaveAvatar stores the returned URL and redraws. All page
 * clicks go through the single listener mClick, which switches on the view id.
 */
package com.android.openstar.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.config.Constants;
import com.android.openstar.event.ExperienceChangeEvent;
import com.android.openstar.event.UpdateUserInfoEvent;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.SpaceBean;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineAccountActivity;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.activity.mine.MineCertifiedActivity;
import com.android.openstar.ui.activity.mine.MineFeedBackActivity;
import com.android.openstar.ui.activity.mine.MineSettingActivity;
import com.android.openstar.ui.activity.mine.MineTeamActivity;
import com.android.openstar.ui.activity.mine.QRCodeActivity;
import com.android.openstar.ui.activity.mine.ResetMineActivity;
import com.android.openstar.ui.dialog.AvatarPhotoDialog;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.CustomDialog;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 我的
 *
 */
public class MineFragment extends BaseFragment {

    private TextView tvMyName;
    private ImageView ivLevel;
    private TextView tvMyId;
    private TextView tvLevel;
    private TextView tvMyCertified;
    private CircleImageView imMyAvatar;
    private TextView tvPrint;

    /**
     * Request codes that let onActivityResult tell the profile editor, gallery pick and camera
     * results apart.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 100;
    private static final int REQUEST_CODE_TAKE_PHOTO = 101;
    private static final int REQUEST_CODE_SET_USER_INFO = 102;
    private AvatarPhotoDialog mAvatarDialog;
    /**
     * Camera output target, named once from the current time, so every photo taken during this
     * fragment's life reuses the same path. Its parent directory also receives Luban's output and
     * is emptied in onDestroy.
     */
    private File mTempFile;
    private Handler mMainThread;
    /**
     * Rebuilt by setUserInfo to hold exactly one entry, the current avatar URL.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Makes only the first onStart load from the server; later starts just redraw from local data.
     */
    private boolean mIsFirst = true;
    private Dialog mBottomTelDialog;
    private String generalizeUrl = "";
    private TextView tvBuyTitle;

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
        super.initData();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mMainThread = new Handler(Looper.getMainLooper());
        String path = SDCardUtils.getExternalFilesDir(mActivity) + Constants.PATH_TEMP;
        // File name is the millisecond timestamp plus ".jpg", placed under the app's external
        // files directory plus Constants.PATH_TEMP.
        mTempFile = new File(path, System.currentTimeMillis() + ".jpg");
        FileUtils.createdirectory(path);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();

        LinearLayout llQRCode = mFragmentView.findViewById(R.id.ll_my_QRCode);
        LinearLayout llTeam = mFragmentView.findViewById(R.id.ll_my_team);
        LinearLayout llAccount = mFragmentView.findViewById(R.id.ll_my_account);
        LinearLayout llBuy = mFragmentView.findViewById(R.id.ll_my_buy);
        LinearLayout llFeedBack = mFragmentView.findViewById(R.id.ll_my_feedback);
        LinearLayout llTel = mFragmentView.findViewById(R.id.ll_my_tel);
        ConstraintLayout clPersonalData = mFragmentView.findViewById(R.id.cl_personal_data);
        LinearLayout llCertified = mFragmentView.findViewById(R.id.ll_certified);

        tvMyName = mFragmentView.findViewById(R.id.tv_my_name);
        ivLevel = mFragmentView.findViewById(R.id.iv_level);
        tvMyId = mFragmentView.findViewById(R.id.tv_my_ID);
        tvLevel = mFragmentView.findViewById(R.id.tv_my_member_level);
        tvMyCertified = mFragmentView.findViewById(R.id.tv_my_Certified);
        imMyAvatar = mFragmentView.findViewById(R.id.im_my_avatar);
        tvBuyTitle = mFragmentView.findViewById(R.id.tvBuyTitle);

        llQRCode.setOnClickListener(mClick);
        llTeam.setOnClickListener(mClick);
        llAccount.setOnClickListener(mClick);
        llBuy.setOnClickListener(mClick);
        llFeedBack.setOnClickListener(mClick);
        llTel.setOnClickListener(mClick);
        llCertified.setOnClickListener(mClick);
        clPersonalData.setOnClickListener(mClick);
        mFragmentView.findViewById(R.id.capacity_layout).setOnClickListener(mClick);
        imMyAvatar.setOnClickListener(mClick);
        initTelDialog();

    }

    /**
     * Hides the back arrow and turns the second action icon into the settings button, which mClick
     * handles under iv_toolbar_action2.
     */
    private void initToolbar() {
        ImageView ivToolbarBack = mFragmentView.findViewById(R.id.iv_toolbar_back);
        ImageView ivToolbarAction2 = mFragmentView.findViewById(R.id.iv_toolbar_action2);
        TextView tvTitle = mFragmentView.findViewById(R.id.tv_toolbar_title);

        ivToolbarBack.setVisibility(View.GONE);
        tvTitle.setText("我的");
        tvTitle.setVisibility(View.VISIBLE);
        ivToolbarAction2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.my_setup3x));
        ivToolbarAction2.setVisibility(View.VISIBLE);
        ivToolbarAction2.setOnClickListener(mClick);
    }

    /**
     * 显示用户信息
     */
    private void setUserInfo() {
        // Reads everything from the local copy, so callers must update that copy first (see
        // doSaveAvatar and getUserInfo).
        UserInfo userinfo = getLocalUserInfo();
        String certified = userinfo.getCertified();
        String avatar = userinfo.getAvatar();
        String grade = userinfo.getGrade();
        String displayName = userinfo.getDisplayName();
        String ID = "ID: " + userinfo.getCode();

        // Certification codes are "0" unverified, "1" verified and "2" under review; any other
        // value, null included, falls through to the rejected label.
        if ("0".equals(certified)) {
            tvMyCertified.setText("未认证");
        } else if ("1".equals(certified)) {
            tvMyCertified.setText("已认证");
        } else if ("2".equals(certified)) {
            tvMyCertified.setText("审核中");
        } else {
            tvMyCertified.setText("被驳回");
        }

        // Cleared first so repeated redraws do not pile up old avatar URLs.
        photos.clear();
        photos.add(avatar);
        GlideApp.with(mActivity)
                .load(avatar)
                .placeholder(R.drawable.tagcloudiv)
                .error(R.drawable.tagcloudiv)
                .dontAnimate()
                .into(imMyAvatar);
        // The badge is picked by the first matching character, for example grade "三星会员" contains
        // "三" and gets ic_star3. An empty grade or one with no match keeps mine_vip.
        if (TextUtils.isEmpty(grade)) {
            ivLevel.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.mine_vip));
        } else if (grade.contains("二")) {
            ivLevel.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ic_star2));
        } else if (grade.contains("三")) {
            ivLevel.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ic_star3));
        } else if (grade.contains("五")) {
            ivLevel.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ic_star5));
        } else {
            ivLevel.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.mine_vip));
        }
        // INVISIBLE rather than GONE keeps the layout space. For example, "一星会员" contains "一", so
        // both the badge and the grade text are hidden.
        if (!TextUtils.isEmpty(grade) && (grade.contains("未购买") || grade.contains("一"))) {
            ivLevel.setVisibility(View.INVISIBLE);
            tvLevel.setVisibility(View.INVISIBLE);
        } else {
            ivLevel.setVisibility(View.VISIBLE);
            tvLevel.setVisibility(View.VISIBLE);
        }
        tvLevel.setText(grade);
        tvMyName.setText(displayName);
        tvMyId.setText(ID);
    }

    /**
     * Builds a bottom-anchored, full-screen-width dialog once and reuses it for every tap on
     * ll_my_tel. getLayoutParams is non-null here because setContentView has already attached the
     * content view to the dialog.
     */
    private void initTelDialog() {
        mBottomTelDialog = new Dialog(mActivity, R.style.BottomDialog);
        View contentView = View.inflate(mActivity, R.layout.dialog_genealogy_phone, null);
        mBottomTelDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Width is forced to the screen width in pixels so the sheet spans edge to edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        mBottomTelDialog.setCanceledOnTouchOutside(true);
        Window window = mBottomTelDialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }
        tvPrint = contentView.findViewById(R.id.tv_print);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvPrint.setText("130 0000 0000");

        tvPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // The dialog is dismissed after the dialer is launched.
                String tel = tvPrint.getText().toString().trim();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + tel.trim()));
                startActivity(intent);
                mBottomTelDialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomTelDialog.dismiss();
            }
        });
    }

    /**
     * 显示头像拍照对话框
     */
    private void showAvatarDialog() {
        // The dialog and its listener are created lazily on first use and then reused. The
        // listener dispatches on the tapped view id and always dismisses the dialog afterwards,
        // whatever the id.
        if (mAvatarDialog == null) {
            mAvatarDialog = new AvatarPhotoDialog(mActivity);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_select_photo:
                            doSelectPhoto();
                            break;
                        case R.id.tv_take_photo:
                            doTakePhoto();
                            break;
                        case R.id.tv_big_photo:
                            // Only a null avatar triggers the prompt to upload one first.
                            // Otherwise the avatar URL is opened in the full-screen preview
                            // activity, with a directory under external storage passed alongside
                            // it.
                            if (getLocalUserInfo().getAvatar() != null) {
                                File path = new File(Environment.getExternalStorageDirectory(), "/kaixin/开星");
                                List<File> list = new ArrayList();
                                startActivity(CCRPhotoPreviewActivity.newIntent(getContext(), path, getLocalUserInfo().getAvatar(), true, false, false));
                                getActivity().overridePendingTransition(R.anim.a5, 0);
                            } else {
                                ToastMaster.toast("请先上传头像");
                            }
                            break;
                    }
                    mAvatarDialog.dismiss();
                }
            };
            mAvatarDialog.setClick(clickListener);
        }
        mAvatarDialog.show();
    }

    /**
     * 选择图片
     */
    private void doSelectPhoto() {
        // Result comes back under REQUEST_CODE_SELECT_PICTURE as a content Uri, which
        // onActivityResult turns into a file path.
        Intent it = new Intent(Intent.ACTION_PICK);
        it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(it, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * 拍照
     */
    private void doTakePhoto() {
        // With EXTRA_OUTPUT set, the camera writes the full image to mTempFile instead of
        // returning it in the result intent, which is why the camera branch of onActivityResult
        // reads mTempFile directly. The grant flags let the camera app write through the returned
        // Uri.
        Uri uri = PermissionsHelper.getFileUri(mActivity, mTempFile);
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no camera app can handle the intent, nothing is started and the user gets no
        // feedback.
        if (it.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivityForResult(it, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 压缩图片
     *
     * @param photo 图片文件
     */
    private void doCompressPicture(final File photo) {
        // A missing source file stops the flow with a toast before any progress dialog is shown.
        if (!photo.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }
        // Output goes to the same temp directory as the camera file, so onDestroy removes it too.
        // ignoreBy(100) tells Luban to leave files under 100 KB uncompressed.
        Luban.with(mActivity)
                .load(photo)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("处理图片中...");
                    }

                    @Override
                    public void onSuccess(int index, File compress) {
                        // The progress dialog stays up here because doUpload replaces its text.
                        // Only the error path hides it.
                        doUpload(compress);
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
     * 上传图片
     *
     * @param compress 图片文件
     */
    private void doUpload(File compress) {
        // Sends the compressed image as a single multipart form part named "file".
        // OnProgressRequestBody reports bytes written as (count, total), which setProgress
        // displays.
        showProgress("上传中...");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("multipart/form-data");
        String fileName = compress.getName();
        RequestBody fileBody = OnProgressRequestBody.create(mediaType, compress, new IOnProgressListener() {
            @Override
            public void onProgress(long count, long total) {
                setProgress(count, total);
            }
        });
        builder.addFormDataPart("file", fileName, fileBody);
        MultipartBody requestBody = builder.build();
        ServiceClient.getService().doUpload(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo data = result.getData();
                        // The do/while(false) serves as a breakable block: a null data object or
                        // an empty URL breaks out to the shared failure call below, and a valid
                        // URL returns early after handing off to doSaveAvatar.
                        do {
                            if (data == null) {
                                break;
                            }
                            String url = data.getUrl();
                            if (TextUtils.isEmpty(url)) {
                                break;
                            }
                            doSaveAvatar(url);
                            return;
                        } while (false);

                        // Goes through this observer's own onError, so the failure toasts the
                        // message and hides the progress dialog.
                        onError("图片上传失败");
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
     * Capacity text and percentage built by getSpace and shown by showDialog. Both stay empty
     * until the first space request succeeds.
     */
    private String content = "";
    private String percent = "";

    /**
     * 保存头像
     *
     * @param avatarUrl 头像地址
     */
    private void doSaveAvatar(final String avatarUrl) {
        // Sends the access token, member id and new avatar URL. On success the local copy is
        // updated before setUserInfo runs, because setUserInfo reads only from local storage.
        showProgress("保存中...");
        String token = PrefUtils.getAccessToken();
        String id = PrefUtils.getMemberId();
        ServiceClient.getService().doUpdateAvatar(token, id, avatarUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("头像修改成功");
                        UserInfo userinfo = getLocalUserInfo();
                        userinfo.setAvatar(avatarUrl);
                        updateLocalUserInfo(userinfo);
                        setUserInfo();
                        //更新积分
                        EventBus.getDefault().post(new ExperienceChangeEvent(0));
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
     * Makes two requests in sequence with flags 0 and 1. The first stores its result and redraws.
     * The second, started only after the first succeeds, stores its result without redrawing, so
     * its data appears at the next setUserInfo call, such as the next onStart.
     */
    private void getUserInfo() {
        showProgress("加载中...");
        final String token = PrefUtils.getAccessToken();
        ServiceClient.getService().getUserInfo(token, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        hideProgress();
                        UserInfo userInfo = result.getData();
                        updateLocalUserInfo(userInfo);
                        setUserInfo();

                        ServiceClient.getService().getUserInfo(token, 1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                                    @Override
                                    public void onSuccess(ServiceResult<UserInfo> result) {
                                        UserInfo userInfo = result.getData();
                                        updateLocalUserInfo(userInfo);
                                    }
                                    @Override
                                    public void onError(String errorMsg) {
                                        super.onError(errorMsg);
                                    }
                                });

                    }

                    // When the first request fails, the page still redraws from whatever is cached
                    // locally.
                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        hideProgress();
                        setUserInfo();
                    }
                });
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SET_USER_INFO == requestCode) {
            setUserInfo();
            //更新积分
            EventBus.getDefault().post(new ExperienceChangeEvent(0));

        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_PICTURE == requestCode) {
            if (null != intent) {
                Uri uri = intent.getData();
                if (uri == null) {
                    ToastMaster.toast("图片不存在");
                    return;
                }
                String path = ImageUtils.getContentImage(mActivity, uri);
                doCompressPicture(new File(path));
            }
        } else {
            if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_TAKE_PHOTO) {
                doCompressPicture(mTempFile);
            }
        }
    }

    /**
     * 界面点击监听
     */
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final UserInfo userinfo = getLocalUserInfo();
            switch (v.getId()) {
                case R.id.im_my_avatar:
                    showAvatarDialog();
                    break;
                case R.id.ll_my_QRCode:
                    //跳转界面
                    QRCodeActivity.show(mActivity);
                    break;
                case R.id.ll_certified:
                    //跳转界面实名认证
                    MineCertifiedActivity.show(mActivity);
                    break;
                case R.id.ll_my_team:
                    //跳转我的团队界面
                    MineTeamActivity.show(mActivity, PrefUtils.getMemberId());
                    break;
                case R.id.capacity_layout:
                    //容量简称
                    showDialog();
                    break;
                case R.id.ll_my_buy:
                    //购买服务
                    String code = userinfo.getCode();
                    MineBuyActivity.show(mActivity, code, true);
                    break;

                case R.id.cl_personal_data:
                    //个人资料
                    ResetMineActivity.show(mActivity, MineFragment.this, REQUEST_CODE_SET_USER_INFO);
                    break;
                case R.id.iv_toolbar_action2:
                    //设置
                    MineSettingActivity.show(mActivity);
                    break;

                case R.id.ll_my_account:
                    //我的账户
                    MineAccountActivity.show(mActivity);
                    break;

                case R.id.ll_my_feedback:
                    //我的反馈
                    MineFeedBackActivity.show(mActivity);
                    break;

                case R.id.ll_my_tel:
                    mBottomTelDialog.show();
                    break;
            }
        }
    };
    /**
     * Raw storage figures from getSpace. The total is kept as the string the server returns and
     * parsed when it is needed.
     */
    private int used = 0;
    private String total = "0";

    @Override
    public void onStart() {
        super.onStart();
        if (mIsFirst) {
            mIsFirst = false;
            //加载网络数据刷新本地数据
            getUserInfo();
        } else {
            setUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getSpace();
    }

    //刷新用户信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateUserInfoEvent event) {
        if (null == event || null == mFragmentView) {
            return;
        }
        getUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mMainThread.removeCallbacksAndMessages(null);
        File path = new File(mTempFile.getParent());
        DataCleanManager.deleteFilesByDirectory(path);
    }


    /**
     * Saves nothing, so a recreated fragment starts with mIsFirst true again and reloads from the
     * server on its next onStart.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Used-space percentage, 0–100 for normal data, passed to the capacity dialog.
     */
    private float num;

    /**
     * Only stores the results in fields; no view is updated here, and showDialog reads them later.
     * For example, used 524288 and total "1048576" give num 50.0, content "0.50G/1.00G" and
     * percent "50.00%".
     */
    private void getSpace() {
        final String accessToken = PrefUtils.getAccessToken();
        Observable<ServiceResult<SpaceBean>> space = ServiceClient.getService().getSpace(accessToken);
        space.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<SpaceBean>>() {
                    @Override
                    public void onSuccess(ServiceResult<SpaceBean> result) {
                        SpaceBean space = result.getData();
                        total = space.getTotal();
                        used = space.getUsed();
                        // Float division: used is promoted to float before dividing by the parsed
                        // total, then scaled by 100.
                        num = used / Float.valueOf(total) * 100;
                        content = byteToString(used) + "/" + byteToString(Long.valueOf(total));
                        DecimalFormat format = new DecimalFormat("0.00");
                        percent = format.format(num) + "%";
                        Log.d("MineSpace", "total:" + space.getTotal());
                        Log.d("MineSpace", "used:" + space.getUsed());
                        Log.d("MineSpace", "num:" + percent);
                        Log.d("MineSpace", "content:" + content);
                        Log.d("MineSpace", "percent:" + percent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        Log.d("MineSpace", "errorMsg:" + errorMsg);
                    }
                });
    }

    /**
     * 显示空间容量弹窗
     */
    private void showDialog() {
        UserInfo userInfo = getLocalUserInfo();
        String grade = userInfo.getGrade();
        // getHas_star() is called on its result directly, so a null value from local user info
        // would throw here.
        if ("一星会员".equals(grade) && !userInfo.getHas_star().equals("1")) {
            CustomDialog.ShowSuccessDialog(mActivity, num, "购买“恒星”可获得100G空间，\n永久使用、永久保存", null, "确定", dialog -> dialog.dismiss());
        } else {
            CustomDialog.ShowSuccessDialog(mActivity, num, content, percent, "确定", dialog -> dialog.dismiss());
        }
    }

    /**
     * Divides the byte count by 1048576 (1024 × 1024), formats it with two decimals and appends
     * "G". For example, 1572864 gives "1.50G". The float cast limits precision for very large
     * values.
     */
    public static final String byteToString(long paramLong) {
        DecimalFormat localDecimalFormat = new DecimalFormat("0.00");
        return String.valueOf(localDecimalFormat.format((float) paramLong / 1048576L)) + "G";
    }
}
