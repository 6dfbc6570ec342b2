/*
 * Shows and edits the signed-in member's profile. On start it loads the user from the service,
 * stores it with updateLocalUserInfo, and fills every row from that local copy through
 * setUserInfo. Tapping a row does one of two things. It may open a separate editor activity with
 * REQUEST_CODE_SET_USER_INFO, whose OK result reloads everything. Or it edits in place, with a
 * birthday date picker, province/city/area pickers built from a bundled province.json, or an
 * avatar dialog that runs camera or gallery, Luban compression, multipart upload and then saving
 * the returned URL. The in-place updates share one order: show progress, call the service on the
 * io scheduler, then on success write the change into the local user, redraw, set RESULT_OK and
 * hide progress.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.JsonBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.genealogy.GenealogyAddThingActivity;
import com.android.openstar.ui.dialog.AvatarPhotoDialog;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.GetJsonDataUtil;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.OnProgressRequestBody;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ThreadPoolUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.DatePickerDialog;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人资料
 */

public class ResetMineActivity extends BaseActivity {

    /**
     * Private request codes for the gallery pick and the camera capture, matched in
     * onActivityResult to choose how the returned image is found.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 101;
    private static final int REQUEST_CODE_TAKE_PHOTO = 102;
    /**
     * Shared by every child editor launched from mClick, so an OK result from any of them is
     * handled the same way: a full reload with getUserInfo(-1).
     */
    public static final int REQUEST_CODE_SET_USER_INFO = 100;
    /**
     * Passed to initJsonData so that, once province data has loaded on the worker thread, it knows
     * which of the two address pickers to open.
     */
    private static final String TYPE_ADDRESS = "type_address";
    private static final String TYPE_LIVE_ADDRESS = "type_live_address";
    private LinearLayout llResetAvatar;
    private LinearLayout llResetRealName;
    private TextView tvShowRealName;
    private LinearLayout llRestNickName;
    private TextView tvShowNickName;
    private TextView tvShowCode;
    private LinearLayout llResetGender;
    private TextView tvShowGender;
    private LinearLayout llResetAge;
    private TextView tvShowAge;
    private LinearLayout llResetJob;
    private TextView tvShowJob;
    private LinearLayout llResetInterest;
    private TextView tvShowInterest;
    private LinearLayout llResetAddress;
    private TextView tvShowAddress;
    private LinearLayout llResetTags;
    private TextView tvShowTags;
    private LinearLayout llResetSignature;
    private TextView tvShowSignature;
    private LinearLayout llResetAbstract;
    private TextView tvShowAbstract;
    private LinearLayout llResetMobile;
    private TextView tvMobile;
    private LinearLayout llLiveAddress;
    private TextView tvLiveAddress;
    private CircleImageView ivMyAvatar;
    /**
     * Created on the first avatar tap and reused afterwards, so its click listener is attached
     * only once.
     */
    private AvatarPhotoDialog mAvatarDialog;
    /**
     * Camera output target; its parent is also Luban's output directory and the directory cleared
     * in onDestroy. The name is fixed once in initData, so every photo taken during one activity
     * instance is written to the same path.
     */
    private File mTempFile;
    /**
     * Parallel lists filled by initJsonData: mCityList.get(i) holds the cities of province i, and
     * mAreaList.get(i).get(j) holds the areas of city j in that province. Both pickers and their
     * callbacks index into this shape.
     */
    private List<String> mProvinceList;
    private List<List<String>> mCityList;
    private List<List<List<String>>> mAreaList;
    /**
     * 时间选择器
     */
    private DatePickerDialog pvTime;
    private LinearLayout llTransfer;
    private TextView tvTransfer;

    /**
     * Starts this screen from a fragment, so the result is delivered to that fragment's
     * onActivityResult; the activity argument only serves as the Context for the Intent.
     */
    public static void show(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ResetMineActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the temp photo path from the app's external files directory plus Constants.PATH_TEMP
     * and makes that directory. doTakePhoto, doCompressPicture and onDestroy all depend on
     * mTempFile being set here.
     */
    @Override
    protected void initData() {
        super.initData();
        String parent = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        mTempFile = new File(parent, System.currentTimeMillis() + ".jpg");
        // Only the parent directory is created; the jpg file itself is not written by this method.
        FileUtils.createdirectory(parent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_mine_info;
    }

    /**
     * Binds the rows and routes every row, plus the toolbar back arrow, through the single mClick
     * listener. It then prepares the birthday picker and starts the first load with action 1,
     * which fills the rows but does not set a result.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolBar();

        llResetRealName = findViewById(R.id.ll_reset_real_name);
        tvShowRealName = findViewById(R.id.tv_show_real_name);
        llRestNickName = findViewById(R.id.ll_reset_nickname);
        tvShowNickName = findViewById(R.id.tv_show_nickname);
        tvShowCode = findViewById(R.id.tv_show_code);

        llResetGender = findViewById(R.id.ll_reset_gender);
        tvShowGender = findViewById(R.id.tv_show_gender);
        llResetAge = findViewById(R.id.ll_reset_age);
        tvShowAge = findViewById(R.id.tv_show_age);
        llResetJob = findViewById(R.id.ll_reset_job);
        tvShowJob = findViewById(R.id.tv_show_job);
        llResetInterest = findViewById(R.id.ll_reset_interest);
        tvShowInterest = findViewById(R.id.tv_show_interest);
        llResetAddress = findViewById(R.id.ll_reset_address);
        tvShowAddress = findViewById(R.id.tv_show_address);
        llResetTags = findViewById(R.id.ll_reset_tags);
        tvShowTags = findViewById(R.id.tv_show_tags);
        llResetSignature = findViewById(R.id.ll_reset_signature);
        tvShowSignature = findViewById(R.id.tv_show_signature);
        llResetAbstract = findViewById(R.id.ll_reset_abstract);
        tvShowAbstract = findViewById(R.id.tv_show_abstract);
        llResetAvatar = findViewById(R.id.ll_reset_avatar);
        ivMyAvatar = findViewById(R.id.im_my_avatar);
        llTransfer = findViewById(R.id.ll_transfer);
        tvTransfer = findViewById(R.id.tv_transfer);
        llResetMobile = findViewById(R.id.ll_reset_mobile);
        tvMobile = findViewById(R.id.tv_show_mobile);
        llLiveAddress = findViewById(R.id.ll_reset_live_address);
        tvLiveAddress = findViewById(R.id.tv_show_live_address);
        // The two password rows are only wired to clicks; setUserInfo never writes to them.
        LinearLayout llPassword = findViewById(R.id.ll_password);
        LinearLayout llBeanPassword = findViewById(R.id.ll_bean_password);

        llResetGender.setOnClickListener(mClick);
        llResetRealName.setOnClickListener(mClick);
        llResetAbstract.setOnClickListener(mClick);
        llResetAddress.setOnClickListener(mClick);
        llResetAge.setOnClickListener(mClick);
        llResetInterest.setOnClickListener(mClick);
        llResetJob.setOnClickListener(mClick);
        llResetSignature.setOnClickListener(mClick);
        llResetTags.setOnClickListener(mClick);
        llRestNickName.setOnClickListener(mClick);
        llResetAvatar.setOnClickListener(mClick);
        llTransfer.setOnClickListener(mClick);
        llResetMobile.setOnClickListener(mClick);
        llLiveAddress.setOnClickListener(mClick);
        llPassword.setOnClickListener(mClick);
        llBeanPassword.setOnClickListener(mClick);

        // Must run before any click reaches the age row, because mClick calls pvTime.setDate
        // without a null check.
        initPtTime();

        getUserInfo(1);
    }

    /**
     * The back arrow also uses mClick, where its id maps to onBackPressed.
     */
    private void initToolBar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("个人资料");
    }


    /**
     * Reads the locally stored user rather than any network reply, so a caller must store a change
     * with updateLocalUserInfo before calling this for the change to appear.
     */
    private void setUserInfo() {
        UserInfo user = getLocalUserInfo();

        String headPhoto = user.getAvatar();
        String realName = user.getRealname();
        String nickName = user.getNickname();
        String code = user.getCode();
        // Only the string "1" counts as male; null, "0" or any other value is shown as female.
        boolean gender = "1".equals(user.getSex());
        String birthday = user.getBirthday();
        int age = user.getAge();
        String jobText = user.getJobText();
        String interestText = user.getInterestText();
        String province = user.getProvince();
        String city = user.getCity();
        String area = user.getArea();
        // Joined with dashes only when a province is set. For example, province A, city B and area
        // C give "A-B-C"; an empty province gives an empty row even if city or area are filled.
        String address = TextUtils.isEmpty(province) ? "" : province + "-" + city + "-" + area;
        // Same rule for the current residence, driven by the now_ fields, so it changes
        // independently of the address above.
        String liveAddress = TextUtils.isEmpty(user.getNow_province()) ? "" : user.getNow_province() + "-" + user.getNow_city() + "-" + user.getNow_area();
        String tagText = user.getTagText();
        String signature = user.getSignature();
        String statement = user.getAbstractx();
        String mobile = user.getMobile();
        // A null transfer code is shown as empty text instead of being passed to setText.
        String transfer = user.getTransfer_code() == null ? "" : user.getTransfer_code();

        // The same drawable is shown while the avatar loads and when loading fails; centerCrop
        // fills the circular view.
        GlideApp.with(this)
                .load(headPhoto)
                .placeholder(R.drawable.tagcloudiv)
                .error(R.drawable.tagcloudiv)
                .centerCrop()
                .dontAnimate()
                .into(ivMyAvatar);

        tvShowRealName.setText(realName);
        tvShowNickName.setText(nickName);
        tvShowCode.setText(code);
        tvShowGender.setText(gender ? "男" : "女");
        // Age comes straight from the int getAge, so a value of 0 is shown as "0" rather than left
        // blank.
        tvShowAge.setText(String.valueOf(age));
        tvShowJob.setText(jobText);
        tvShowInterest.setText(interestText);
        tvShowAddress.setText(address);
        tvShowTags.setText(tagText);
        tvShowSignature.setText(signature);
        tvShowAbstract.setText(statement);
        tvTransfer.setText(transfer);
        tvMobile.setText(mobile);
        tvLiveAddress.setText(liveAddress);
    }

    /**
     * Reads the local user on every click so each editor is prefilled with the currently stored
     * value. Rows that open another activity pass REQUEST_CODE_SET_USER_INFO, and onActivityResult
     * answers their OK result by reloading the whole profile.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserInfo user = getLocalUserInfo();

            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.ll_reset_gender: {
                    ResetMineSex.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO);
                    break;
                }
                case R.id.ll_reset_avatar: {
                    showAvatarDialog();
                    break;
                }
                case R.id.ll_reset_nickname: {
                    String nickName = user.getNickname();
                    // GenealogyAddThingActivity serves as a single-text editor for several fields,
                    // chosen by the type string and given the member id and the current value.
                    GenealogyAddThingActivity.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "type_nickname", nickName);
                    break;
                }
                case R.id.ll_reset_real_name: {
                    String realName = user.getRealname();
                    GenealogyAddThingActivity.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "type_realname", realName);
                    break;
                }

                case R.id.ll_reset_age: {
                    // Presets the picker from the stored birthday in yyyy-MM-dd form; confirming
                    // calls the listener set in initPtTime, which submits through
                    // doUpdateBirthday.
                    pvTime.setDate(user.getBirthday(), "yyyy-MM-dd");
                    pvTime.show();
                    break;
                }
                case R.id.ll_reset_address: {
                    // Province data is parsed on the first address tap, and initJsonData opens the
                    // picker itself when loading ends. Later taps go straight to the picker
                    // because the lists are kept for the life of the activity.
                    if (mProvinceList == null || mProvinceList.isEmpty()) {
                        initJsonData(TYPE_ADDRESS);
                    } else {
                        showPickerView();
                    }
                    break;
                }
                case R.id.ll_reset_live_address: {
                    // Uses the same province lists as the address row, so whichever of the two
                    // rows is tapped first loads the data for both.
                    if (mProvinceList == null || mProvinceList.isEmpty()) {
                        initJsonData(TYPE_LIVE_ADDRESS);
                    } else {
                        showLiveAddressPickerView();
                    }
                    break;
                }
                case R.id.ll_reset_interest: {
                    String interestText = user.getInterestText();
                    // List-style fields (interest, job and tags) go to ResetMineThings with an
                    // upper-case kind key and the current text.
                    ResetMineThings.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "INTEREST", interestText);
                    break;
                }
                case R.id.ll_reset_job: {
                    String jobText = user.getJobText();
                    ResetMineThings.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "JOB", jobText);
                    break;
                }
                case R.id.ll_reset_signature: {
                    String signature = user.getSignature();
                    GenealogyAddThingActivity.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "type_signature", signature);
                    break;
                }
                case R.id.ll_reset_abstract:
                    String abstractx = user.getAbstractx();
                    GenealogyAddThingActivity.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "type_abstractx", abstractx);
                    break;
                case R.id.ll_reset_tags: {
                    String tagText = user.getTagText();
                    ResetMineThings.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "TAG", tagText);
                    break;
                }
                case R.id.ll_reset_mobile: {
                    MineChangeMobileActivity.show(ResetMineActivity.this,REQUEST_CODE_SET_USER_INFO);
                    break;
                }
                case R.id.ll_transfer: {
                    String transfer = user.getTransfer_code();
                    GenealogyAddThingActivity.show(ResetMineActivity.this, REQUEST_CODE_SET_USER_INFO, PrefUtils.getMemberId(), "type_transfer", transfer);
                    break;
                }
                case R.id.ll_password: {
                    // Both password screens are started without a request code, so returning from
                    // them does not reload the profile.
                    MineChangePasswordActivity.show(ResetMineActivity.this);
                    break;
                }
                case R.id.ll_bean_password: {
                    ResetBeanPasswordActivity.show(ResetMineActivity.this);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Passed to the photo preview as the directory it may save the avatar into. It is computed
     * when the activity object is constructed, from the shared external storage root rather than
     * the app's own files directory.
     */
    File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/kaixin/开星");  // 保存的图片的地址名

    /**
     * Reads and parses province.json through ThreadPoolUtils so the UI thread is not blocked, then
     * fills the three parallel lists. It switches back with runOnUiThread to open the picker
     * chosen by type and to hide the progress shown at the start.
     */
    private void initJsonData(String type) {
        showProgress("加载中...");
        ThreadPoolUtils.getInstache().singleExecute(new Runnable() {
            @Override
            public void run() {
                GetJsonDataUtil jsonDataUtil = new GetJsonDataUtil();
                String json = jsonDataUtil.getJson(ResetMineActivity.this, "province.json");
                Gson gson = new GsonBuilder().create();
                Type listType = new TypeToken<ArrayList<JsonBean>>() {
                }.getType();
                ArrayList<JsonBean> jsonBeans = gson.fromJson(json, listType);
                // New lists replace any earlier ones, so a second load never appends duplicate
                // provinces.
                mProvinceList = new ArrayList<>();
                mCityList = new ArrayList<>();
                mAreaList = new ArrayList<>();
                for (JsonBean provinceBean : jsonBeans) {
                    mProvinceList.add(provinceBean.getName());

                    List<String> cityList = new ArrayList<>();
                    List<List<String>> areaList = new ArrayList<>();
                    for (JsonBean.CityBean cityBean : provinceBean.getCityList()) {
                        cityList.add(cityBean.getName());

                        List<String> area = cityBean.getArea();
                        // A city with no areas gets one blank entry, so the third picker column
                        // always has an index 0 and the callback's mAreaList lookup returns an
                        // element.
                        if (area == null || area.isEmpty()) {
                            area = new ArrayList<>();
                            area.add("");
                        }
                        areaList.add(area);
                    }

                    mCityList.add(cityList);
                    mAreaList.add(areaList);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compared by value; any string other than TYPE_ADDRESS opens the live
                        // address picker.
                        if (type.equals(TYPE_ADDRESS)) {
                            showPickerView();
                        } else {
                            showLiveAddressPickerView();
                        }
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * The dialog's ad area is hidden. The chosen date string goes straight to doUpdateBirthday, so
     * confirming the dialog commits to the server with no further step.
     */
    private void initPtTime() {
        pvTime = new DatePickerDialog(this);
        pvTime.setAdShow(false);
        pvTime.setListener(birthday -> doUpdateBirthday(birthday));
    }

    private void showAvatarDialog() {
        if (mAvatarDialog == null) {
            mAvatarDialog = new AvatarPhotoDialog(this);

            // Whichever option is tapped, the dialog is dismissed after its action starts.
            View.OnClickListener listener = v -> {
                int id = v.getId();
                switch (id) {
                    case R.id.tv_take_photo:
                        doTakePhoto();
                        break;
                    case R.id.tv_select_photo:
                        doSelectPhoto();
                        break;
                    case R.id.tv_big_photo:
                        // The avatar URL is read at click time, so a just-saved avatar is the one
                        // previewed.
                        String photo_url = getLocalUserInfo().getAvatar();
                        if (!TextUtils.isEmpty(photo_url)) {
                            startActivity(CCRPhotoPreviewActivity.newIntent(this, downloadDir, photo_url, true, false, false));
                            // Plays R.anim.a5 as the preview's enter animation; 0 means no exit
                            // animation for this screen.
                            overridePendingTransition(R.anim.a5, 0);
                        } else {
                            ToastMaster.toast("请先上传头像");
                        }
                        break;
                }
                mAvatarDialog.dismiss();
            };
            mAvatarDialog.setClick(listener);
        }

        mAvatarDialog.show();
    }

    /**
     * The callback's options are province, city and area indexes. For example, positions 0, 2 and
     * 1 submit mProvinceList.get(0), mCityList.get(0).get(2) and mAreaList.get(0).get(2).get(1) to
     * doUpdateAddress. A new picker is built on every call, so no selection carries over between
     * taps.
     */
    private void showPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            doUpdateAddress(mProvinceList.get(options1),
                    mCityList.get(options1).get(options2),
                    mAreaList.get(options1).get(options2).get(options3));
        })
                .setCancelText("取消")
                .setSubmitText("确认")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(mProvinceList, mCityList, mAreaList);//三级选择器
        pvOptions.show();
    }

    /**
     * Built the same way as showPickerView, but the chosen triple goes to doUpdateLiveAddress,
     * which writes the now_ fields instead of province, city and area.
     */
    private void showLiveAddressPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            doUpdateLiveAddress(mProvinceList.get(options1),
                    mCityList.get(options1).get(options2),
                    mAreaList.get(options1).get(options2).get(options3));
        })
                .setCancelText("取消")
                .setSubmitText("确认")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(mProvinceList, mCityList, mAreaList);//三级选择器
        pvOptions.show();
    }

    /**
     * The gallery returns a content Uri in onActivityResult, where ImageUtils turns it into a file
     * path before compression.
     */
    private void doSelectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * The camera writes the full image into mTempFile through the Uri built by PermissionsHelper;
     * the grant flags let the camera app write to and read that Uri.
     */
    private void doTakePhoto() {
        Uri fileUri = PermissionsHelper.getFileUri(this, mTempFile);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // If no app can handle the capture intent, nothing is launched and no message is
            // shown.
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * Compresses the picked or captured image and hands the result to doUpload; a missing file
     * stops here with a toast, before any progress is shown.
     */
    private void doCompressPicture(File file) {
        if (!file.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }


        // ignoreBy(100) makes Luban pass images under that size (in kilobytes) through
        // uncompressed. Output lands beside mTempFile, so onDestroy's cleanup covers it too.
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // The progress shown here stays up through upload and saving; only an
                        // error callback or doSaveAvatar's callbacks hide it.
                        showProgress("处理图片中...");
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        // Receives the compressed file, or the original when it was under the size
                        // threshold, and starts the upload chain.
                        doUpload(file);
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        ToastMaster.toast("图片处理失败，请重试");
                        hideProgress();
                    }
                }).launch();
    }


    /**
     * An action of -1 marks a reload after an edit and sets RESULT_OK so the launching screen
     * knows the profile changed. The first load from initView passes 1 and leaves the result
     * alone.
     */
    private void getUserInfo(int action) {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();

        // Fetches the user with argument 0; only this response redraws the rows.
        ServiceClient.getService()
                .getUserInfo(accessToken, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(@NonNull ServiceResult<UserInfo> key) {
                        UserInfo user = key.getData();
                        // Stored before setUserInfo runs, because setUserInfo reads only the local
                        // copy.
                        updateLocalUserInfo(user);

                        setUserInfo();
                        if (-1 == action) {
                            setResult(RESULT_OK);
                        }
                        hideProgress();

                        // A second request, with argument 1, starts only after the first succeeds.
                        // Its data replaces the stored user but the rows are not redrawn, so the
                        // screen shows the first response until the next setUserInfo call.
                        ServiceClient.getService()
                                .getUserInfo(accessToken, 1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                                    @Override
                                    public void onSuccess(@NonNull ServiceResult<UserInfo> key) {
                                        UserInfo user = key.getData();
                                        updateLocalUserInfo(user);
                                    }


                                    @Override
                                    public void onError(@NonNull String msg) {
                                        // Errors from the second request get only the base
                                        // observer's handling, since the rows are already filled.
                                        super.onError(msg);
                                    }
                                });
                    }

                    @Override
                    public void onError(@NonNull String msg) {
                        super.onError(msg);
                        // On failure the rows are still filled from whatever user is stored
                        // locally.
                        setUserInfo();
                        hideProgress();
                    }
                });
    }

    /**
     * Sends the file as the multipart part named "file", wrapped in OnProgressRequestBody so its
     * two counts reach setProgress during the upload. A non-empty URL in the reply moves on to
     * doSaveAvatar.
     */
    private void doUpload(File file) {
        showProgress("上传中...");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        RequestBody body = OnProgressRequestBody.create(MediaType.parse("multipart/form-data")
                , file, new IOnProgressListener() {
                    @Override
                    public void onProgress(long contentLength, long progress) {
                        setProgress(contentLength, progress);
                    }
                });
        builder.addFormDataPart("file", file.getName(), body);
        MultipartBody multipartBody = builder.build();

        ServiceClient.getService()
                .doUpload(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(@NonNull ServiceResult<UploadInfo> key) {
                        UploadInfo uploadInfo = key.getData();
                        if (uploadInfo != null) {
                            String url = uploadInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                doSaveAvatar(url);
                                return;
                            }
                        }
                        // A reply without data or with an empty URL goes through this observer's
                        // own onError. The user sees the same toast, and progress is hidden, just
                        // as for a network failure.
                        onError("图片上传失败");
                    }

                    @Override
                    public void onError(@NonNull String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Saves the uploaded URL as the member's avatar, then copies it into the local user and
     * redraws, so the new picture shows without a reload. RESULT_OK tells the launching screen
     * that something changed.
     */
    private void doSaveAvatar(final String avatarUrl) {
        showProgress("保存中...");

        String accessToken = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();

        ServiceClient.getService()
                .doUpdateAvatar(accessToken, memberId, avatarUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(@NonNull ServiceResult key) {
                        ToastMaster.toast("头像修改成功");

                        UserInfo user = getLocalUserInfo();
                        user.setAvatar(avatarUrl);
                        updateLocalUserInfo(user);

                        setUserInfo();

                        setResult(RESULT_OK);

                        hideProgress();
                    }

                    @Override
                    public void onError(@NonNull String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);

                        hideProgress();
                    }
                });
    }

    /**
     * The address sent and stored joins the three names with no separator: A, B and C give "ABC".
     * setUserInfo instead rebuilds the dashed "A-B-C" text from the separate fields.
     */
    private void doUpdateAddress(String province, String city, String area) {
        showProgress("提交中...");

        String accessToken = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();
        String address = province + city + area;

        ServiceClient.getService()
                .doUpdateAddress(accessToken, memberId, province, city, area, address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(@NonNull ServiceResult key) {
                                ToastMaster.toast("修改成功");

                                UserInfo user = getLocalUserInfo();
                                user.setProvince(province);
                                user.setCity(city);
                                user.setArea(area);
                                user.setAddress(address);

                                updateLocalUserInfo(user);
                                setUserInfo();
                                setResult(RESULT_OK);
                                hideProgress();
                            }

                            @Override
                            public void onError(@NonNull String msg) {
                                super.onError(msg);
                                ToastMaster.toast(msg);
                                hideProgress();
                            }
                        });
    }

    /**
     * The service call takes the whole basic-info set. Realname, birthday, province/city/area, sex
     * and birth time are resent from the locally stored user, alongside the three new now_ values,
     * so the server receives whatever is stored locally for them.
     */
    private void doUpdateLiveAddress(String province, String city, String area) {
        showProgress("提交中...");

        String accessToken = PrefUtils.getAccessToken();

        UserInfo user = getLocalUserInfo();
        String address = province + city + area;

        // A null sex is sent as 1. Any other value must parse as an int, or Integer.parseInt
        // throws NumberFormatException before the request is made.
        int sex = user.getSex() == null ? 1 : Integer.parseInt(user.getSex());

        ServiceClient.getService()
                .changeBasicInfo(user.getRealname(),
                        user.getBirthday(),
                        user.getProvince(),
                        user.getCity(),
                        user.getArea(),
                        sex,
                        province,
                        city,
                        area,
                        user.getBirthtime(),
                        accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(@NonNull ServiceResult key) {
                                UserInfo user = getLocalUserInfo();
                                user.setNow_province(province);
                                user.setNow_city(city);
                                user.setNow_area(area);
                                // Unlike the other in-place updates, this success path shows no
                                // toast; it only stores, redraws and sets the result.
                                user.setLiveAddress(address);

                                updateLocalUserInfo(user);
                                setUserInfo();
                                setResult(RESULT_OK);
                                hideProgress();
                            }

                            @Override
                            public void onError(@NonNull String msg) {
                                super.onError(msg);
                                ToastMaster.toast(msg);
                                hideProgress();
                            }
                        });
    }


    /**
     * Sends the date string from the picker unchanged, then stores it locally and redraws before
     * reloading from the server.
     */
    private void doUpdateBirthday(String birthday) {
        showProgress("提交中...");

        String accessToken = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();

        ServiceClient.getService()
                .doUpdateBirthday(accessToken, memberId, birthday)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new MyObserver<ServiceResult>() {
                            @Override
                            public void onSuccess(@NonNull ServiceResult key) {
                                ToastMaster.toast("修改成功");

                                UserInfo user = getLocalUserInfo();
                                user.setBirthday(birthday);

                                updateLocalUserInfo(user);
                                setUserInfo();
                                setResult(RESULT_OK);
                                hideProgress();

                                // Runs after hideProgress and shows its own progress. With -1 it
                                // sets RESULT_OK again and brings in fields this method does not
                                // set locally, such as the age shown from getAge.
                                getUserInfo(-1);
                            }

                            @Override
                            public void onError(@NonNull String msg) {
                                super.onError(msg);
                                ToastMaster.toast(msg);
                                hideProgress();
                            }
                        });
    }

    /**
     * Only RESULT_OK results are handled; a cancelled editor, gallery or camera falls through with
     * nothing done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode && REQUEST_CODE_SET_USER_INFO == requestCode) {
            getUserInfo(-1);
        } else if (RESULT_OK == resultCode && REQUEST_CODE_SELECT_PICTURE == requestCode && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastMaster.toast("图片不存在");
                return;
            } else {
                // ImageUtils resolves the content Uri to a file path; doCompressPicture then
                // checks that the file exists and shows a toast if not.
                String path = ImageUtils.getContentImage(this, uri);
                doCompressPicture(new File(path));
            }
        } else if (RESULT_OK == resultCode && REQUEST_CODE_TAKE_PHOTO == requestCode) {
            // The camera returns no Uri here. The image is expected in mTempFile because
            // doTakePhoto passed it as EXTRA_OUTPUT, and doCompressPicture shows a toast if
            // nothing was written.
            doCompressPicture(mTempFile);
        }
    }

    /**
     * Passes mTempFile's parent directory to DataCleanManager.deleteFilesByDirectory when the
     * screen is destroyed; that directory holds the camera file and Luban's output.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataCleanManager.deleteFilesByDirectory(new File(mTempFile.getParent()));
    }

}
