/*
 * Edits one genealogy member's details, passed in as a FamilyInfo extra, either as a spouse (when
 * a non-empty spouse id is passed) or as another relative. Field rows open sub-screens, bottom
 * dialogs or pickers. Each result is written both to its on-screen TextView and to mFamilyInfo,
 * which serves as the shared working copy until save. An avatar change goes through gallery pick
 * or camera capture, then Luban compression, then a multipart upload whose returned URL becomes
 * the new avatar. Saving or deleting sends one request, posts two EventBus events on success and
 * finishes the activity.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.event.GenealogyUpdateEvent;
import com.android.openstar.listener.IOnProgressListener;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.JsonBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.ResetMineThings;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.DateTimeUtils;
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * initView and initToolbar dereference mFamilyInfo, which is only assigned in initData, so
 * initData must have run before either of them.
 */
public class GenealogyPersonUpdateActivity extends BaseActivity {

    /**
     * Intent extra keys written by show() and read back in initData.
     */
    private static final String KEY_FAMILY_INFO = "key_family_info";
    private static final String KEY_SPOUSE_ID = "key_spouse_id";

    /**
     * Every one of these rows is wired to mClick, which blocks edits when the member is not
     * editable.
     */
    private RelativeLayout rlMarriage, rlCall, rlSurname, rlName, rlJob, rlAddress, rlAvatar;
    private RelativeLayout rlDeathTime;
    private RelativeLayout rlBuryAddress;
    private Switch liveSwitch, sexSwitch;
    private CircleImageView civAvatar;
    private TextView tvJob, tvName, tvAddress, tvMarriage, tvDelete, tvCall;
    private TextView tvDeathTime;
    private TextView tvBuryAddress;

    /**
     * Working copy of the member, edited in place by dialogs and activity results and read back
     * field by field in doUpdateInfo.
     */
    private FamilyInfo mFamilyInfo;
    /**
     * True when a non-empty spouse id was passed; it controls whether the marriage row is shown
     * and which update endpoint doUpdateInfo calls.
     */
    private boolean mIsSpouse;
    /**
     * Empty string when the two-argument show() was used.
     */
    private String mSpouseId;
    /**
     * Copied from mFamilyInfo.canEdit() in initView; while false, mClick shows the no-permission
     * dialog instead of opening editors.
     */
    private boolean mCanEdit = false;

    /**
     * Temporary JPEG in the app's external temp directory; the camera writes to it, Luban writes
     * compressed output into its parent directory, and onDestroy empties that directory.
     */
    private File mTempFile;

    /**
     * Request codes telling results apart in onActivityResult; each value must stay distinct from
     * the others.
     */
    private static final int REQUEST_CODE_SET_JOB = 100;
    private static final int REQUEST_CODE_SELECT_PICTURE = 101;
    private static final int REQUEST_CODE_TAKE_PHOTO = 102;
    private static final int REQUEST_CODE_SET_CALL = 103;
    private static final int REQUEST_CODE_SET_NAME = 104;
    private static final int REQUEST_CODE_SET_BURY_ADDRESS = 105;

    //省
    private List<String> mProvinceList;
    //省下的城市
    private List<List<String>> mCityList;
    //市下面的区域
    private List<List<List<String>>> mAreaList;

    /**
     * Built once in initPtTime and reused each time the death-time row is clicked.
     */
    private DatePickerDialog pvTime;

    /**
     * Delegates with an empty spouse id, so the screen opens in non-spouse mode and mIsSpouse ends
     * up false.
     */
    public static void show(Activity activity, FamilyInfo info) {
        show(activity, "", info);
    }

    /**
     * The FamilyInfo travels as a Parcelable extra and is read back with getParcelableExtra in
     * initData.
     */
    public static void show(Activity activity, String spouseId, FamilyInfo info) {
        Intent intent = new Intent();
        intent.setClass(activity, GenealogyPersonUpdateActivity.class);
        intent.putExtra(KEY_SPOUSE_ID, spouseId);
        intent.putExtra(KEY_FAMILY_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_update;
    }

    @Override
    protected void initData() {
        super.initData();

        // The file name is the current time in milliseconds plus ".jpg", so each launch of the
        // screen gets its own capture target.
        String path = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        mTempFile = new File(path, System.currentTimeMillis() + ".jpg");
        // The directory must exist before the camera or Luban try to write into it.
        FileUtils.createdirectory(path);

        mFamilyInfo = getIntent().getParcelableExtra(KEY_FAMILY_INFO);
        mSpouseId = getIntent().getStringExtra(KEY_SPOUSE_ID);
        // TextUtils.isEmpty treats both a missing extra (null) and "" as non-spouse mode.
        mIsSpouse = !TextUtils.isEmpty(mSpouseId);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        initToolbar();
        rlMarriage = findViewById(R.id.rl_genealogy_marriage);
        rlCall = findViewById(R.id.rl_genealogy_call);
        rlSurname = findViewById(R.id.rl_genealogy_surname);
        rlName = findViewById(R.id.rl_genealogy_name);
        rlJob = findViewById(R.id.rl_genealogy_job);
        rlAddress = findViewById(R.id.rl_genealogy_address);
        rlAvatar = findViewById(R.id.rl_genealogy_avatar);
        rlDeathTime = findViewById(R.id.rl_genealogy_death_time);
        rlBuryAddress = findViewById(R.id.rl_genealogy_bury_address);

        liveSwitch = findViewById(R.id.switch_live);
        sexSwitch = findViewById(R.id.switch_sex);

        civAvatar = findViewById(R.id.civ_genealogy_avatar);

        tvJob = findViewById(R.id.tv_genealogy_job);
        tvName = findViewById(R.id.tv_genealogy_data_name);
        tvAddress = findViewById(R.id.tv_genealogy_address);
        tvMarriage = findViewById(R.id.tv_genealogy_marriage);
        tvDelete = findViewById(R.id.bt_genealogy_delete);
        tvCall = findViewById(R.id.tv_genealogy_call);
        tvDeathTime = findViewById(R.id.tv_genealogy_death_time);
        tvBuryAddress = findViewById(R.id.tv_genealogy_bury_address);

        rlMarriage.setOnClickListener(mClick);
        rlCall.setOnClickListener(mClick);
        rlAvatar.setOnClickListener(mClick);
        rlSurname.setOnClickListener(mClick);
        rlAddress.setOnClickListener(mClick);
        rlJob.setOnClickListener(mClick);
        rlName.setOnClickListener(mClick);
        tvDelete.setOnClickListener(mClick);
        rlDeathTime.setOnClickListener(mClick);
        rlBuryAddress.setOnClickListener(mClick);

        String avatar = mFamilyInfo.getAvatar();
        String marriageText = mFamilyInfo.getMarriageText();
        String call = mFamilyInfo.getCall();
        // Only the exact string "1" checks the sex switch; null or any other value leaves it
        // unchecked. The live flag below follows the same rule.
        boolean sex = "1".equals(mFamilyInfo.getSex());
        String name = mFamilyInfo.getDisplayName();
        String job = mFamilyInfo.getJob();
        String pca = mFamilyInfo.getProvinceCityArea();
        boolean live = "1".equals(mFamilyInfo.getLive());
        mCanEdit = mFamilyInfo.canEdit();

        GlideApp.with(this)
                .load(avatar)
                .placeholder(R.drawable.tagcloudiv)
                .error(R.drawable.tagcloudiv)
                .dontAnimate()
                .into(civAvatar);
        // The marriage-status row is only meaningful for a spouse, so it is hidden for other
        // relatives.
        rlMarriage.setVisibility(mIsSpouse ? View.VISIBLE : View.GONE);
        tvMarriage.setText(marriageText);
        tvCall.setText(call);
        sexSwitch.setChecked(sex);
        tvName.setText(name);
        tvJob.setText(job);
        tvAddress.setText(pca);
        liveSwitch.setChecked(live);
        tvDeathTime.setText(DateTimeUtils.displayAdDate(mFamilyInfo.getDeathtime()));

        // Both switches only display the stored values here; the user cannot toggle them on this
        // screen.
        sexSwitch.setEnabled(false);
        liveSwitch.setEnabled(false);
        // The death-time and burial-address rows are shown only when the live flag is not "1",
        // i.e. for a deceased member.
        rlDeathTime.setVisibility(live ? View.GONE : View.VISIBLE);
        rlBuryAddress.setVisibility(!live ? View.VISIBLE : View.GONE);
        tvBuryAddress.setText(mFamilyInfo.getBury_address());

        // Built last so the death-time row has a picker ready before any click can reach it.
        initPtTime();
    }

    /**
     * Back and save are routed through mClick, which exempts both ids from the edit check, so a
     * read-only user can still leave the screen or submit it.
     */
    private void initToolbar() {
        ImageView back = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView action = (TextView) findViewById(R.id.tv_toolbar_action);

        String name = mFamilyInfo.getDisplayName();

        back.setOnClickListener(mClick);
        title.setText(name);
        action.setText("保存");
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(mClick);
    }

    //子线程中解析省市区数据
    private void initJsonData() {
        // The progress dialog stays up while a pool thread parses the data; it is hidden on the UI
        // thread once the picker has been shown.
        showProgress("加载中...");
        ThreadPoolUtils.getInstache().singleExecute(new Runnable() {
            @Override
            public void run() {
                GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
                // Reads province.json from the app's assets as one JSON string.
                String JsonData = getJsonDataUtil.getJson(GenealogyPersonUpdateActivity.this, "province.json");//获取assets目录下的json文件数据

                ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

                // Fresh lists are built on every parse; the address click only re-parses while
                // mProvinceList is null or empty.
                mProvinceList = new ArrayList<>();
                mCityList = new ArrayList<>();
                mAreaList = new ArrayList<>();

                //添加省份数据
                for (JsonBean itemP : jsonBean) {
                    mProvinceList.add(itemP.getName());
                    // 添加城市数据
                    List<String> cityList = new ArrayList<>();
                    //添加地区数据
                    List<List<String>> areaList = new ArrayList<>();
                    for (JsonBean.CityBean itemC : itemP.getCityList()) {
                        cityList.add(itemC.getName());
                        List<String> areas = itemC.getArea();
                        // A city with no areas gets a single "" entry so the third picker column
                        // always has an item at index 0; such a city yields an address like
                        // "P-C-".
                        if (null == areas || areas.isEmpty()) {
                            areas = new ArrayList<>();
                            areas.add("");
                        }
                        areaList.add(areas);
                    }
                    mCityList.add(cityList);
                    mAreaList.add(areaList);
                }
                // The picker is a view, so it has to be built and shown on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPickerView();
                        hideProgress();
                    }
                });
            }
        });
    }

    //解析数据
    private ArrayList<JsonBean> parseData(String result) {
        // The TypeToken keeps the generic element type so Gson produces JsonBean objects rather
        // than plain maps.
        return new GsonBuilder().create().fromJson(result, new TypeToken<ArrayList<JsonBean>>() {}.getType());
    }

    private void initPtTime() {
        pvTime = new DatePickerDialog(this);
        // The chosen date string goes straight into mFamilyInfo and is sent on the next save.
        pvTime.setListener(dateStr -> mFamilyInfo.setDeathtime(dateStr));
    }

    /**
     * Only the confirm button triggers deleteFamily; any button click dismisses the dialog.
     */
    private void showDeleteDialog() {
        String name = mFamilyInfo.getRealname();
        String content = "是否删除成员" + name + "？";
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle("提示");
        dialog.setContent(content);
        dialog.setConfirmText("删除");
        dialog.setCancelText("取消");
        dialog.setClick(v -> {
            if (v.getId() == R.id.tv_confirm) {
                deleteFamily();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * mClick already blocks this row when editing is not allowed; this early return repeats that
     * check.
     */
    private void showSelectPhotoDialog() {
        if (!mCanEdit) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View contentView = View.inflate(this, R.layout.dialog_reset_avatar, null);
        dialog.setContentView(contentView);
        // Stretching the content to the screen width makes the bottom sheet span the full display;
        // the cast expects margin-capable layout params after setContentView.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window is fetched after show(), and the null check skips positioning and animation
        // if it has none.
        Window window = dialog.getWindow();
        if (null != window) {
            //设置弹出位置
            window.setGravity(Gravity.BOTTOM);
            //设置弹出动画
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }

        // The cancel button matches neither case and only dismisses the dialog.
        View.OnClickListener click = v -> {
            int id = v.getId();
            switch (id) {
                case R.id.take_photo:
                    doTakePhoto();
                    break;
                case R.id.get_photo:
                    doSelectPhoto();
                    break;
            }
            dialog.dismiss();
        };

        contentView.findViewById(R.id.take_photo).setOnClickListener(click);
        contentView.findViewById(R.id.get_photo).setOnClickListener(click);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(click);
    }

    private void showMarriageStatusDialog() {
        Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View contentView = View.inflate(this, R.layout.dialog_marriage_bottom, null);
        dialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (null != window) {
            //设置弹出位置
            window.setGravity(Gravity.BOTTOM);
            //设置弹出动画
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }

        TextView tvState1 = (TextView) contentView.findViewById(R.id.tv_divorce);
        TextView tvState2 = (TextView) contentView.findViewById(R.id.tv_marriage_on);
        TextView tvState3 = (TextView) contentView.findViewById(R.id.tv_unkown);
        TextView tvState4 = (TextView) contentView.findViewById(R.id.tv_unselected);
        TextView tvState5 = (TextView) contentView.findViewById(R.id.tv_marriage_die);

        // The tapped label becomes tvMarriage's text, and its id maps to a divoced code:
        // marriage_on "1", divorce "2", unknown "3", unselected "4", marriage_die "5". Only the
        // spouse update sends this code.
        View.OnClickListener click = v -> {
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                tvMarriage.setText(textView.getText().toString());
                int id = v.getId();
                switch (id) {
                    case R.id.tv_divorce:
                        mFamilyInfo.setDivoced("2");
                        break;
                    case R.id.tv_marriage_die:
                        mFamilyInfo.setDivoced("5");
                        break;
                    case R.id.tv_marriage_on:
                        mFamilyInfo.setDivoced("1");
                        break;
                    case R.id.tv_unkown:
                        mFamilyInfo.setDivoced("3");
                        break;
                    case R.id.tv_unselected:
                        mFamilyInfo.setDivoced("4");
                        break;
                }
            }
            dialog.dismiss();
        };

        tvState1.setOnClickListener(click);
        tvState2.setOnClickListener(click);
        tvState3.setOnClickListener(click);
        tvState4.setOnClickListener(click);
        tvState5.setOnClickListener(click);
    }

    /**
     * Built fresh each time from the already parsed lists; it is reached only after initJsonData
     * has filled them.
     */
    private void showPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String address = mProvinceList.get(options1) + "-" + mCityList.get(options1).get(options2) + "-" + mAreaList.get(options1).get(options2).get(options3);
            tvAddress.setText(address);
            // The three parts are stored separately because doUpdateInfo sends province, city and
            // area as separate values.
            mFamilyInfo.setProvince(mProvinceList.get(options1));
            mFamilyInfo.setCity(mCityList.get(options1).get(options2));
            mFamilyInfo.setArea(mAreaList.get(options1).get(options2).get(options3));
        })
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // The three lists are linked: each city list sits at its province's index and each area
        // list at its city's index, which the selection indexes above rely on.
        pvOptions.setPicker(mProvinceList, mCityList, mAreaList);//三级选择器
        pvOptions.show();
    }

    /**
     * If no owner name is stored, a generic no-permission message is shown; otherwise the message
     * names the owner who now holds control.
     */
    private void showTipsDialog() {
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(this);
        dialog.setTitle("提示");
        String name = mFamilyInfo.getOwner_name();
        if (TextUtils.isEmpty(name)) {
            dialog.setContent("您无权修改该信息，没有控制权或控制权已移交");
        } else {
            dialog.setContent("您无权修改该信息，控制权已移交给" + mFamilyInfo.getOwner_name());
        }
        dialog.setConfirmText("确定");
        dialog.setClick(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * A checked live switch stores "1", hides the death-time row and clears the death time;
     * unchecked stores "0" and shows the row. A checked sex switch stores "1", otherwise "2".
     */
    private CompoundButton.OnCheckedChangeListener mCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (R.id.switch_live == id) {
                mFamilyInfo.setLive(!isChecked ? "0" : "1");
                rlDeathTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                if (isChecked) {
                    mFamilyInfo.setDeathtime(null);
                }
            } else if (R.id.switch_sex == id) {
                mFamilyInfo.setSex(!isChecked ? "2" : "1");
            }
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The call row, back and save skip the permission check; every other click on a
            // non-editable member, including delete, only shows the tips dialog.
            if (R.id.rl_genealogy_call != v.getId()
                    && R.id.iv_toolbar_back != v.getId()
                    && R.id.tv_toolbar_action != v.getId()
                    && !mCanEdit) {
                showTipsDialog();
                return;
            }
            int id = v.getId();
            switch (id) {
                case R.id.bt_genealogy_delete:
                    showDeleteDialog();
                    break;
                case R.id.rl_genealogy_job:
                    String job = mFamilyInfo.getJob();
                    // The job editor returns its text in onActivityResult under
                    // REQUEST_CODE_SET_JOB.
                    ResetMineThings.show(GenealogyPersonUpdateActivity.this, REQUEST_CODE_SET_JOB, "", "JOB", job);
                    break;
                case R.id.rl_genealogy_address:
                    // The address data is parsed lazily on the first click; initJsonData shows the
                    // picker itself when it finishes, and later clicks reuse the parsed lists.
                    if (null == mProvinceList || mProvinceList.isEmpty()) {
                        initJsonData();
                    } else {
                        showPickerView();
                    }
                    break;
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_toolbar_action:
                    doUpdateInfo();
                    break;
                case R.id.rl_genealogy_name:
                    String name = mFamilyInfo.getRealname();
                    GenealogyAddThingActivity.show(GenealogyPersonUpdateActivity.this, REQUEST_CODE_SET_NAME, "", "type_realname", name);
                    break;
                case R.id.rl_genealogy_marriage:
                    showMarriageStatusDialog();
                    break;
                case R.id.rl_genealogy_death_time:
                    // Preloads the picker with the stored death time using the yyyy-MM-dd pattern.
                    pvTime.setDate(mFamilyInfo.getDeathtime(), "yyyy-MM-dd");
                    // setAdShow receives false when the member being edited is the signed-in
                    // member, and true for anyone else.
                    pvTime.setAdShow(!mFamilyInfo.getId().equals(PrefUtils.getMemberId()));
                    pvTime.show();
                    break;
                case R.id.rl_genealogy_call:
                    String call = mFamilyInfo.getCall();
                    // The call editor returns its text under REQUEST_CODE_SET_CALL, which
                    // onActivityResult writes to tvCall and mFamilyInfo.
                    GenealogyAddThingActivity.show(GenealogyPersonUpdateActivity.this, REQUEST_CODE_SET_CALL, "", "type_call", call);
                    break;
                case R.id.rl_genealogy_avatar:
                    showSelectPhotoDialog();
                    break;
                case R.id.rl_genealogy_bury_address:
                    String address = mFamilyInfo.getBury_address();
                    // The burial-address editor returns its text under
                    // REQUEST_CODE_SET_BURY_ADDRESS.
                    GenealogyAddThingActivity.show(GenealogyPersonUpdateActivity.this, REQUEST_CODE_SET_BURY_ADDRESS, "", "type_bury_address", address);
                    break;
            }
        }
    };

    /**
     * Opens a picker over external-storage images; the chosen content URI comes back in
     * onActivityResult under REQUEST_CODE_SELECT_PICTURE.
     */
    private void doSelectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    private void doTakePhoto() {
        // The camera app receives a URI for mTempFile, and the grant flags let it write the
        // full-size photo there.
        Uri fileUri = PermissionsHelper.getFileUri(this, mTempFile);
        // 启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If no activity can handle image capture, nothing happens and no result is expected.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    private void doCompressPicture(File file) {
        // Guards both the gallery path and the camera path when no file was produced.
        if (!file.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }

        // Compressed output lands in the temp directory so onDestroy removes it; ignoreBy(100)
        // lets Luban leave images under 100 KB uncompressed.
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("处理图片中...");
                    }

                    // The progress dialog stays up here; doUpload only replaces its message, and
                    // the upload callbacks hide it.
                    @Override
                    public void onSuccess(int index, File file) {
                        doUpload(file);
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
     * Sends the image as a multipart form part named "file"; OnProgressRequestBody reports written
     * and total bytes to setProgress during the upload.
     */
    private void doUpload(File file) {
        showProgress("上传中...");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(), OnProgressRequestBody.create(MediaType.parse("multipart/form-data"), file, new IOnProgressListener() {
            @Override
            public void onProgress(long progress, long total) {
                setProgress(progress, total);
            }
        }));
        MultipartBody requestBody = builder.build();

        ServiceClient.getService()
                .doUpload(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> value) {
                        // A missing data object or an empty URL is routed to onError, which shows
                        // a toast and hides the progress dialog.
                        UploadInfo info = value.getData();
                        if (null == info) {
                            onError("图片上传失败");
                            return;
                        }

                        String url = info.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            onError("图片上传失败");
                            return;
                        }

                        // Only the working copy gets the new URL; the member record on the server
                        // changes when the user saves.
                        mFamilyInfo.setAvatar(url);
                        GlideApp.with(GenealogyPersonUpdateActivity.this)
                                .load(url)
                                .placeholder(R.drawable.tagcloudiv)
                                .error(R.drawable.tagcloudiv)
                                .into(civAvatar);
                        hideProgress();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.toast(errMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Name, job and call are read from their TextViews and every other field from mFamilyInfo;
     * onActivityResult writes to both, so the two sources hold the same text.
     */
    private void doUpdateInfo() {
        String token = PrefUtils.getAccessToken();
        String mid = mFamilyInfo.getId();
        String realname = tvName.getText().toString();
        String job = tvJob.getText().toString();
        String province = mFamilyInfo.getProvince();
        String city = mFamilyInfo.getCity();
        String area = mFamilyInfo.getArea();
        String call = tvCall.getText().toString();
        String sex = mFamilyInfo.getSex();
        String divoced = mFamilyInfo.getDivoced();
        String avatar = mFamilyInfo.getAvatar();
        String live = mFamilyInfo.getLive();
        String deathtime = mFamilyInfo.getDeathtime();
        String buryAddress = mFamilyInfo.getBury_address();

        // The spouse request also carries mSpouseId and the divoced code, while the other-relative
        // request carries neither; the name is passed in two argument positions in both.
        Observable<ServiceResult> observable = mIsSpouse ?
                ServiceClient.getService().updateRelativeSpouse(token, mid, mSpouseId, "", realname, realname, job, province, city, area, call, sex, divoced, avatar, live, deathtime, buryAddress) :
                ServiceClient.getService().updateRelativeOthers(token, mid, "", realname, realname, job, province, city, area, call, sex, avatar, live, deathtime, buryAddress);
        // The request is only made when subscribe runs, so the progress dialog appears before any
        // network work starts.
        showProgress("提交中...");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult value) {
                        hideProgress();
                        ToastMaster.toast("修改成功");
                        // Posts both an update event and a tree-change event so subscribers can
                        // refresh, then closes the screen.
                        EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
                        EventBus.getDefault().post(new GenealogyTreeChangeEvent());
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        ToastMaster.toast(errMsg);
                        hideProgress();
                    }
                });
    }

    private void deleteFamily() {
        String memberId = mFamilyInfo.getId();
        // A member cannot delete their own record; only another member's id reaches the delete
        // request.
        if (PrefUtils.getMemberId().equals(memberId)) {
            ToastMaster.toast("不能删除自己");
        } else {
            showProgress("删除中...");
            String token = PrefUtils.getAccessToken();

            ServiceClient.getService()
                    .doDeleteFamily(token, memberId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MyObserver<ServiceResult>() {
                        @Override
                        public void onSuccess(ServiceResult result) {
                            hideProgress();
                            ToastMaster.toast("删除成功");
                            // Same success path as saving: both events are posted and the screen
                            // closes.
                            EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
                            EventBus.getDefault().post(new GenealogyTreeChangeEvent());
                            finish();
                        }

                        @Override
                        public void onError(String errMsg) {
                            super.onError(errMsg);
                            ToastMaster.toast(errMsg);
                            hideProgress();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch requires RESULT_OK, so canceled sub-screens change nothing; every text
        // editor returns its value in the "return_data" extra.
        if (RESULT_OK == resultCode && REQUEST_CODE_SET_JOB == requestCode) {
            if (null == data) {
                return;
            }

            String job = data.getStringExtra("return_data");
            tvJob.setText(job);
            mFamilyInfo.setJob(job);
        } else if (RESULT_OK == resultCode && REQUEST_CODE_SET_NAME == requestCode) {
            if (null == data) {
                return;
            }

            String name = data.getStringExtra("return_data");
            tvName.setText(name);
            mFamilyInfo.setRealname(name);
        } else if (RESULT_OK == resultCode && REQUEST_CODE_SET_CALL == requestCode) {
            if (null == data) {
                return;
            }

            String name = data.getStringExtra("return_data");
            tvCall.setText(name);
            mFamilyInfo.setCall(name);
        } else if (RESULT_OK == resultCode && REQUEST_CODE_SET_BURY_ADDRESS == requestCode) {
            if (null == data) {
                return;
            }

            String address = data.getStringExtra("return_data");
            tvBuryAddress.setText(address);
            mFamilyInfo.setBury_address(address);
        } else if (RESULT_OK == resultCode && REQUEST_CODE_SELECT_PICTURE == requestCode) {
            if (null == data) {
                return;
            }

            // A pick result without a URI toasts and stops before any file is built.
            Uri uri = data.getData();
            if (null == uri) {
                ToastMaster.toast("图片不存在");
                return;
            }

            // 照片的原始路径
            String imagePath = ImageUtils.getContentImage(this, uri);
            // The file path is resolved from the content URI, and doCompressPicture then checks
            // that the file exists.
            File file = new File(imagePath);
            doCompressPicture(file);
        } else if (RESULT_OK == resultCode && REQUEST_CODE_TAKE_PHOTO == requestCode) {
            // The camera wrote straight into mTempFile through EXTRA_OUTPUT, so this branch does
            // not read the result intent.
            doCompressPicture(mTempFile);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the temp directory, removing both the captured photo and any compressed copies.
        File path = new File(mTempFile.getParent());
        DataCleanManager.deleteFilesByDirectory(path);
    }
}
