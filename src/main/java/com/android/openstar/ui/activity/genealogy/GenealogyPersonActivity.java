/*
 * Shows one family-tree member's profile page: header with avatar, display name and code, plus a
 * three-tab pager for details, spouses and parents. The page starts from the FamilyBean passed in
 * the launch intent and loads full member data from the server. That data fills the header and is
 * pushed into all three fragments, and it also sets whether the viewer may edit. Editors can
 * replace the avatar: a camera or gallery image is compressed, uploaded, then saved to the member
 * record. The save posts a GenealogyUpdateEvent, which this screen also receives, so it reloads
 * its own data.
 */
package com.android.openstar.ui.activity.genealogy;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.event.ExperienceChangeEvent;
import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.event.GenealogyUpdateEvent;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.FamilyList;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.MineBuyActivity;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.adapter.GenealogyDataPagerAdapter;
import com.android.openstar.ui.dialog.AvatarPhotoDialog;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.AnimUtil;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.familytree.FamilyBean;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GenealogyPersonActivity extends BaseActivity {

    /**
     * Intent extra key under which show() stores the FamilyBean and initData() reads it back; both
     * sides must use the same key.
     */
    private static final String KEY_FAMILY = "key_family";
    private CircleImageView circleImageView;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1001;
    private static final int REQUEST_CODE_SELECT_PICTURE = 1002;
    /**
     * Window alpha range used by toggleBright: the dim level is 0.7 and full brightness is 1.
     */
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;
    private float bgAlpha = 1f;
    /**
     * Direction flag for toggleBright, flipped each time an animation ends, so consecutive runs
     * alternate between brightening and dimming.
     */
    private boolean bright = false;
    private static final long DURATION = 500L;
    private AnimUtil animUtil;
    private PopupWindow mPopupMenuWindow;
    private TabLayout tab;
    private ViewPager pager;
    private TextView tvBir, tvId, tvName, tvStar;
    private FamilyBean mFamily;
    private GenealogyPersonDataFragment mFamilyInfoFragment;
    private GenealogyPersonSpouseFragment mSpouseListFragment;
    private GenealogyPersonParentFragment mParentListFragment;

    private List<Fragment> mFragments;
    private List<String> mTitle;
    /**
     * Camera output target and anchor for the temp directory; compressed images are written to its
     * parent directory, and that directory is emptied in onDestroy.
     */
    private File mTempFile;
    private AvatarPhotoDialog mAvatarDialog;

    private FamilyInfo mFamilyInfo;
    /**
     * Stays false until getFamilyInfo succeeds and the server's canEdit() sets it, so before
     * loading finishes avatar taps only preview and the popup hides its second entry.
     */
    private boolean mCanEdit = false;
    private TextView tvPwd;

    /**
     * Entry point for opening this screen; the FamilyBean travels as a Parcelable extra and is
     * required, because initData dereferences it without a null check.
     */
    public static void show(Context context, FamilyBean family) {
        Intent intent = new Intent();
        intent.setClass(context, GenealogyPersonActivity.class);
        intent.putExtra(KEY_FAMILY, family);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // Everything later (ids, name, avatar, request parameters) reads from mFamily, so a
        // missing extra fails here or in the next steps.
        mFamily = getIntent().getParcelableExtra(KEY_FAMILY);
        String tempFile = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        // The timestamp in the file name gives each screen instance its own camera output file
        // inside the shared temp directory.
        mTempFile = new File(tempFile, System.currentTimeMillis() + ".jpg");
        // The directory must exist before the camera app or the compressor writes into it.
        FileUtils.createdirectory(tempFile);
        String id = mFamily.getId();
        String name = mFamily.getName();
        String sex = mFamily.getCall();
        mTitle = new ArrayList<>();
        mFragments = new ArrayList<>();
        // Tab titles and fragments are added in matching order, so title index i labels fragment i
        // in the pager adapter.
        mTitle.add("详细资料");
        mTitle.add("配偶");
        mTitle.add("父母");
        mFamilyInfoFragment = GenealogyPersonDataFragment.newInstance(id, sex);
        mSpouseListFragment = GenealogyPersonSpouseFragment.newInstance();
        mParentListFragment = GenealogyPersonParentFragment.newInstance(id, name);
        mFragments.add(mFamilyInfoFragment);
        mFragments.add(mSpouseListFragment);
        mFragments.add(mParentListFragment);
        // Registered here and unregistered in onDestroy; the registration lets onEventMainThread
        // reload data when a GenealogyUpdateEvent is posted.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_person;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        circleImageView = (CircleImageView) findViewById(R.id.civ_genealogy_in_person);
        tvBir = (TextView) findViewById(R.id.tv_genealogy_in_birthday);
        tvId = (TextView) findViewById(R.id.tv_genealogy_in_id);
        tvName = (TextView) findViewById(R.id.tv_genealogy_in_name);
        tvStar = (TextView) findViewById(R.id.tv_genealogy_in_star);
        tab = (TabLayout) findViewById(R.id.tab_genealogy);
        pager = (ViewPager) findViewById(R.id.vp_genealogy);
        tvPwd = (TextView) findViewById(R.id.tv_my_pwd);
        // Header fields are filled from the launch data first; getFamilyInfo later replaces the
        // name and adds the birth caption once the server answers.
        if (mFamily != null) {
            String avatar = mFamily.getAvatar();
            String nickname = mFamily.getDisplayName();
            // The member code is shown behind a fixed label prefix, for example code 12345 becomes
            // the prefix followed by 12345.
            String kaixin = "开星号:" + mFamily.getCode();
            GlideApp.with(this).load(avatar).placeholder(R.drawable.tagcloudiv)
                    .error(R.drawable.tagcloudiv).centerCrop().dontAnimate()
                    .into(circleImageView);
            tvName.setText(nickname);
            tvId.setText(kaixin);
            // Click handlers are attached only when mFamily is present; all of them go through the
            // shared mClick switch.
            circleImageView.setOnClickListener(mClick);
            tvName.setOnClickListener(mClick);
            tvStar.setOnClickListener(mClick);
        }

        GenealogyDataPagerAdapter adapter = new GenealogyDataPagerAdapter(getSupportFragmentManager(),
                mTitle, mFragments);
        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every fragment alive whichever tab is selected, so
        // the update calls in getFamilyInfo reach fragments with live views.
        pager.setOffscreenPageLimit(2);
        tab.setupWithViewPager(pager);
        // One PopupWindow is created here and reused; showPopMenu sets its content and options
        // again each time it opens.
        mPopupMenuWindow = new PopupWindow(this);

        animUtil = new AnimUtil();
        getFamilyInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the whole temp directory, removing both the camera output and any compressed
        // copies written next to it.
        DataCleanManager.deleteFilesByDirectory(new File(mTempFile.getParent()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera result the image is already in mTempFile because doTakePhoto passed its Uri
        // as EXTRA_OUTPUT, so the returned Intent is not read.
        if (RESULT_OK == resultCode && REQUEST_CODE_TAKE_PHOTO == requestCode) {
            doCompressPicture(mTempFile);
        } else if (RESULT_OK == resultCode && REQUEST_CODE_SELECT_PICTURE == requestCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The gallery returns a content Uri, which is converted to a file path so the
                    // compressor can load it as a File.
                    String thePath = ImageUtils.getContentImage(this, uri);
                    File file = new File(thePath);
                    doCompressPicture(file);
                } else {
                    // A gallery result with no Uri only shows a toast; a null Intent is ignored
                    // without any message.
                    ToastMaster.toast("图片不存在");
                }
            }
        }
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        // Toolbar views come from the activity layout; tvAction is kept as a field because
        // showPopMenu anchors the popup to it.
        ImageView back = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        tvAction = (TextView) findViewById(R.id.tv_toolbar_action);
        back.setOnClickListener(mClick);
        title.setText("家谱");
        tvAction.setText("共享");
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setOnClickListener(mClick);
    }

    /**
     * 提示购买
     */
    private void showBuyTipsDialog() {
        // Reads mFamilyInfo, so this must run only after getFamilyInfo has set it; the tvStar
        // click checks for that before calling here.
        final String memberId = mFamilyInfo.getCode();
        final CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(GenealogyPersonActivity.this);
        dialog.setTitle(getString(R.string.dialog_buy_star_title));
        dialog.setContent(
                "该亲人还没有个人星球\n" +
                        "可购买星球送给该亲人\n" +
                        "星球内容可以永久传承");
        dialog.setConfirmText("购买");
        dialog.setCancelText("取消");
        // Only the confirm button opens the purchase screen for this member's code; any click on
        // the dialog dismisses it.
        dialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                MineBuyActivity.show(this, memberId, false);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Set in initToolbar and used as the popup's anchor view in showPopMenu.
     */
    TextView tvAction;

    /**
     * 初始化弹出菜单
     */
    private void showPopMenu() {
        View transView = LayoutInflater.from(this).inflate(R.layout.pop_inherit_menu, null);
        mPopupMenuWindow.setContentView(transView);
        mPopupMenuWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupMenuWindow.setAnimationStyle(R.style.pop_add);
        // Focusable plus outside-touchable lets a tap outside the transparent popup close it.
        mPopupMenuWindow.setFocusable(true);
        mPopupMenuWindow.setTouchable(true);
        mPopupMenuWindow.setOutsideTouchable(true);
        mPopupMenuWindow.showAsDropDown(tvAction, -100, 0);
        mPopupMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        View transfer = mPopupMenuWindow.getContentView().findViewById(R.id.tv_1);
        View share = mPopupMenuWindow.getContentView().findViewById(R.id.tv_2);

        // The second entry (tv_2), which opens showTransferDialog through mClick, is visible only
        // when the server reported the member as editable.
        if (mCanEdit) {

            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }

        transfer.setOnClickListener(mClick);
        share.setOnClickListener(mClick);
    }

    /**
     * 切换亮度
     */
    private void toggleBright() {
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // When dimming, progress runs from 0.7 to 1 and is mirrored by 1.7 minus progress,
                // so it goes from 1 down to 0.7; for example progress 0.8 gives alpha 0.9.
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA - progress);
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * 设置环境亮度  start 透明度  end 透明度
     */
    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 更换头像
     */
    private void showAvatarDialog() {
        // Non-editors only get the full-size preview; the pick and capture options never open for
        // them.
        if (!mCanEdit) {// 看别人的不能修改
            showPhoto();
            return;
        }
        // The dialog and its listener are built once and reused; every option, including unknown
        // ids, dismisses the dialog after acting.
        if (mAvatarDialog == null) {
            mAvatarDialog = new AvatarPhotoDialog(this);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_big_photo:
                            showPhoto();
                            break;
                        case R.id.tv_select_photo:
                            doSelectPhoto();
                            break;
                        case R.id.tv_take_photo:
                            doTakePhoto();
                            break;
                        default:
                            break;
                    }
                    mAvatarDialog.dismiss();
                }
            };
            mAvatarDialog.setClick(listener);
        }
        mAvatarDialog.show();
    }

    /***
     * 显示大图
     */

    private void showPhoto() {
        // Uses the avatar from the launch data; an empty or null value is normalised to an empty
        // string before it goes to the preview screen.
        String avatar = mFamily.getAvatar();
        if (TextUtils.isEmpty(avatar)) {
            avatar = "";
        }
        // Directory under external storage that the preview activity receives along with the
        // image.
        File sdPath = new File(Environment.getExternalStorageDirectory(),
                "/kaixin/开星");
        List<String> list = new ArrayList<>();
        startActivity(CCRPhotoPreviewActivity.newIntent(this, sdPath,
                avatar, true, false, false));
        overridePendingTransition(R.anim.a5, 0);
    }


    /**
     * 拍照
     */
    private void doTakePhoto() {
        // PermissionsHelper supplies the Uri for mTempFile that the camera app writes into; the
        // grant flags let that app read and write it.
        Uri imgUri = PermissionsHelper.getFileUri(this, mTempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app can handle image capture, nothing starts and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 从相册选择
     */
    private void doSelectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in external media storage; the chosen Uri returns through
        // onActivityResult.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * 压缩图片
     */
    private void doCompressPicture(File tempFile) {
        // A missing source file ends the flow here with a toast, before any progress indicator is
        // shown.
        if (!tempFile.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }
        // Compresses into the temp directory (the parent of mTempFile), so onDestroy clears the
        // output too; ignoreBy(100) leaves images under 100 KB uncompressed.
        Luban.with(this).load(tempFile)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("处理图片中...");
                    }

                    @Override
                    public void onSuccess(int index, File compressFile) {
                        // The progress shown in onStart stays visible; doUpload and doSaveAvatar
                        // change its text and doSaveAvatar finally hides it.
                        doUpload(compressFile);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("图片处理失败，请重试");
                        hideProgress();
                    }
                }).launch();
    }

    /**
     * 获取族人信息
     */
    private void getFamilyInfo() {
        // Called on start and after every GenealogyUpdateEvent; each call shows progress, and both
        // the success and error callbacks hide it again.
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        final String familyId = mFamily.getId();
        ServiceClient.getService()
                .getFamilyInfo(token, familyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<FamilyList>>() {
                    @Override
                    public void onSuccess(ServiceResult<FamilyList> result) {
                        FamilyList info = result.getData();
                        if (info != null) {
                            mFamilyInfo = info.getMember();
                            if (mFamilyInfo != null) {
                                // This is the only place mCanEdit is set, so edit rights follow
                                // the most recent server answer.
                                mCanEdit = mFamilyInfo.canEdit();
                                //姓名
                                String realname = mFamilyInfo.getDisplayName();

                                //生卒
                                String birthday = mFamilyInfo.getBirthday();
                                String deathtime = mFamilyInfo.getDeathtime();
                                String caption = null;
                                // Any live value other than "0", including null, counts as living.
                                boolean liveFlag = !"0".equals(mFamilyInfo.getLive());
                                // Caption cases: living with birthday "1950-01-01" gives
                                // "1950-01-01~" plus the living mark; living without a birthday
                                // gives the mark alone; deceased with both dates gives
                                // "birthday~deathtime"; deceased missing either date gives the
                                // deceased mark only.
                                if (liveFlag) {
                                    caption = (TextUtils.isEmpty(birthday) ? "" : birthday + "~") + "存";
                                } else {
                                    if (!TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(deathtime)) {
                                        caption = birthday + "~" + deathtime;
                                    } else {
                                        caption = "亡";
                                    }
                                }
                                String uuid = mFamilyInfo.getOwner();
                                String uid = (String) PrefUtils.get("uid", "");
                                String memberId = (String) PrefUtils.get("pwd", "");
                                Log.d("Acheng", "owner:" + uuid);
                                Log.d("Acheng", "uid:" + uid);
                                Log.d("Acheng", "familyId:" + familyId);
                                tvPwd.setText("");
                                // When the viewed member is the logged-in member, a non-empty
                                // server name is written to the local user info and an
                                // ExperienceChangeEvent is posted so other screens can refresh the
                                // name.
                                if (PrefUtils.getMemberId().equals(familyId)) {
                                    if (!TextUtils.isEmpty(realname)) {
                                        //更新本地姓名
                                        UserInfo localUserInfo = getLocalUserInfo();
                                        localUserInfo.setRealname(realname);
                                        updateLocalUserInfo(localUserInfo);
                                        EventBus.getDefault().post(new ExperienceChangeEvent(0));
                                    }
                                }
                                tvBir.setText(caption);
                                tvName.setText(realname);
                                // Copies the buy-space value from the server onto the launch bean
                                // so later reads of mFamily see the current value.
                                mFamily.setBuy_space(mFamilyInfo.getBuy_space());
                            }
                        }
                        // The fragments get the result even when info is null; they are reached
                        // directly because all three stay alive under the pager's offscreen limit.
                        mFamilyInfoFragment.updateFamilyInfo(info);
                        mSpouseListFragment.updateSpouseList(info);
                        mParentListFragment.updateParentList(info);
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
     * 上传头像
     */
    private void doUpload(File file) {
        showProgress("上传中...");
        // Builds a multipart form with one part named "file"; OnProgressRequestBody reports bytes
        // sent so setProgress can update the indicator.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(), OnProgressRequestBody.create(MediaType.parse("multipart/form-data"),
                file, new IOnProgressListener() {
                    @Override
                    public void onProgress(long progress, long max) {
                        setProgress(progress, max);
                    }
                }));
        MultipartBody body = builder.build(); //设置请求body
        ServiceClient.getService()
                .doUpload(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo info = result.getData();
                        if (info != null) {
                            String url = info.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // Updates the cached member and the header image right away; the
                                // server record changes only once doSaveAvatar succeeds.
                                mFamilyInfo.setAvatar(url);
                                GlideApp.with(GenealogyPersonActivity.this).load(url).placeholder(R.drawable.tagcloudiv).error(R.drawable.tagcloudiv).into(circleImageView);
                                doSaveAvatar(url);
                                // Returning here leaves the progress indicator for doSaveAvatar to
                                // hide.
                                return;
                            }
                        }
                        // A missing result or empty URL is routed through this observer's own
                        // onError, which shows the message and hides progress.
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
     * 保存头像
     */
    private void doSaveAvatar(final String url) {
        showProgress("保存中...");
        final String token = PrefUtils.getAccessToken();
        final String familyId = mFamily.getId();
        ServiceClient.getService()
                .doUpdateAvatar(token, familyId, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("头像修改成功");
                        // Only when the edited member is the logged-in member are the local
                        // profile's avatar updated and an ExperienceChangeEvent posted.
                        if (PrefUtils.getMemberId().equals(familyId)) {
                            //更新本地头像
                            UserInfo localUserInfo = getLocalUserInfo();
                            localUserInfo.setAvatar(url);
                            updateLocalUserInfo(localUserInfo);
                            EventBus.getDefault().post(new ExperienceChangeEvent(0));
                        }
                        // This screen also subscribes to GenealogyUpdateEvent, so posting it makes
                        // onEventMainThread call getFamilyInfo and reload this page.
                        EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
                        EventBus.getDefault().post(new GenealogyTreeChangeEvent());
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
     * Delivered on the main thread, so getFamilyInfo can show progress and touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GenealogyUpdateEvent event) {
        getFamilyInfo();
    }

    /**
     * Single click dispatcher for the toolbar, header and popup entries; the popup entries close
     * the popup before acting.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_1:
                    mPopupMenuWindow.dismiss();
                    // Passes mFamilyInfo, which is still null if getFamilyInfo has not succeeded
                    // yet.
                    GenealogyPersonInheritActivity.show(GenealogyPersonActivity.this, mFamilyInfo);
                    break;
                case R.id.tv_2:
                    mPopupMenuWindow.dismiss();
                    showTransferDialog();
                    break;
                case R.id.civ_genealogy_in_person:
                    showAvatarDialog();
                    break;
                case R.id.tv_genealogy_in_star:

                    // Nothing happens until member data has loaded, because both the star flag and
                    // showBuyTipsDialog need mFamilyInfo.
                    if (mFamilyInfo != null) {
                        String myMemberId = PrefUtils.getMemberId();
                        String otherMemberId = mFamily.getId();
                        // A has_star value of "1" opens a star view: the viewer's own view when
                        // the member is the logged-in member, another member's view otherwise; any
                        // other value offers a purchase.
                        if ("1".equals(mFamilyInfo.getHas_star())) {
                            if (myMemberId.equals(otherMemberId)) {
                                MainActivity.showOnNewIntent(GenealogyPersonActivity.this, "to_mine");
                            } else {
                                //进入别人的星空
                                OthersExperienceActivity.show(GenealogyPersonActivity.this, otherMemberId);
                            }
                        } else {
                            //提示购买星球
                            showBuyTipsDialog();
                        }
                    }


                    break;
                case R.id.tv_toolbar_action:
                    showPopMenu();
                    break;
                default:
            }
        }
    };

    /**
     * 移交
     */

    private void showTransferDialog() {//移交

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_album_edit, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView confirm = (TextView) view.findViewById(R.id.tv_edit_confirm);
        EditText msg = (EditText) view.findViewById(R.id.et_album_name);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("确认移交对象的手机号码后，对方将会接收到一条短信，包含开星号、随机密码。对方可以登录开星APP重新设置密码，完成移交。");
        title.setText("移交用户");
        msg.setHint("请输入" + mFamily.getName() + "的手机号码");
        // Zero spacing on all sides lets the custom layout fill the dialog.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        confirm.setOnClickListener(view1 -> {
            String trim = msg.getText().toString().trim();
            // An empty or whitespace-only number shows a toast and returns, leaving the dialog
            // open for another try.
            if (TextUtils.isEmpty(trim)) {
                ToastMaster.toast("请输入新用户的手机号码");
                return;
            }
            String accessToken = PrefUtils.getAccessToken();
            String familyId = mFamily.getId();
            showProgress("数据上传");
            ServiceClient.getService()
                    .updateTransferPasswordByMobile(accessToken, familyId, trim)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            hideProgress();
                            ToastMaster.toast("移交密码已经通过短信方式发送给到指定手机");
                        }

                        @Override
                        public void onError(String msg) {
                            hideProgress();
                            ToastMaster.toast(msg);
                        }
                    });
            // The dialog closes as soon as the request is subscribed; success and failure are
            // reported later only as toasts.
            dialog.dismiss();
        });
    }
}
