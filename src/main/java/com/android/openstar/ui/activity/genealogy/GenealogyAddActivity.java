/*
 * Collects the details of a new relative (parent, spouse, child or foster parent) of an existing
 * family member and submits them to the genealogy service. The relation type and the member it
 * attaches to arrive as intent extras and decide the toolbar title, which optional rows are shown
 * and which relative code is sent. Each row either edits a field in place (switches, pickers,
 * bottom dialogs) or starts another screen for a result that onActivityResult copies into the
 * activity's string fields. An avatar goes camera or gallery, then Luban compression, then upload,
 * and its returned URL is kept for the final request. Searching by the member code prefills the
 * form and opens an apply screen, and confirming there submits the relative with the found member
 * as target.
 */
package com.android.openstar.ui.activity.genealogy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.config.Constants;
import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.event.GenealogyUpdateEvent;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.JsonBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.ResetMineThings;
import com.android.openstar.utils.DataCleanManager;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.FileUtils;
import com.android.openstar.utils.GetJsonDataUtil;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.ImageUtils;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SDCardUtils;
import com.android.openstar.utils.ThreadPoolUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.DatePickerDialog;
import com.android.openstar.widget.familytree.FamilyBean;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加家庭成员（父母、配偶、子女、养父母）
 */

public class GenealogyAddActivity extends BaseActivity {

    public final static String TYPE_FOSTER_PARENT = "fparent";
    public final static String TYPE_PARENT = "parent";
    public final static String TYPE_SPOUSE = "spouse";
    public final static String TYPE_CHILDREN = "children";
    /**
     * Request codes passed to startActivityForResult or to the child screens' show methods;
     * onActivityResult tells the returning screen apart by these values.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 101;
    private static final int REQUEST_CODE_TAKE_PHOTO = 102;
    private static final int REQUEST_CODE_SELECT_SPOUSE = 103;
    private static final int REQUEST_CODE_SET_NAME = 104;
    private static final int REQUEST_CODE_SEARCH_FAMILY = 105;
    private static final int REQUEST_CODE_SET_BURY_ADDRESS = 106;
    private static final int REQUEST_CODE_SET_JOB = 100;
    /**
     * Tags stored in dateSelectType so the one shared date picker knows whether a picked date is
     * the birthday or the death date.
     */
    private static final String DATE_SELECT_TYPE_BIRTHDAY = "date_select_type_birthday";
    private static final String DATE_SELECT_TYPE_DEATHDATE = "date_select_type_deathdate";
    /**
     * Intent extra keys written by show and read back in initData.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_FAMILY_NAME = "key_family_name";
    private static final String KEY_ADD_TYPE = "key_add_type";
    private static final String KEY_FRIST_NAME = "key_frist_name";
    private RelativeLayout rlMarriage;
    private RelativeLayout rlSpouse;
    private TextView tvSpouseTips;
    private RelativeLayout rlSurname;
    private RelativeLayout rlName;
    private RelativeLayout rlJob;
    private RelativeLayout rlAddress;
    private RelativeLayout rlAvatar;
    private RelativeLayout rlBirthday;
    private RelativeLayout rlDeathTime;
    private RelativeLayout rlBuryAddress;
    private Switch liveSwitch, sexSwitch;
    private CircleImageView civAvatar;
    private TextView tvJob, tvName, tvBirthday, tvSpouse, tvMarriage, tvDeathTime, tvBuryAddress;
    private EditText etSearch;
    private Button btSearch;
    private RelativeLayout rlRank;
    private TextView tvRank;
    private TextView tvAdd;
    /**
     * Camera output target, named by the current time in milliseconds inside the app's temp
     * directory; the same directory also receives compressed images and is emptied in onDestroy.
     */
    private File mTempFile;
    //省份
    private List<String> mProvinceList;
    //城市
    private List<List<String>> mCityList;
    //地区
    private List<List<List<String>>> mAreaList;
    /**
     * Id and display name of the existing member that the new relative is attached to; the id is
     * sent as the anchor of createRelative and the name appears in the title and the spouse hint.
     */
    private String mFamilyId, mFamilyName;
    private String mAddType;
    private DatePickerDialog pvTime;
    /**
     * Set to one of the DATE_SELECT_TYPE tags just before the date picker is shown; onDateChange
     * writes only the field matching it.
     */
    private String dateSelectType;
    private String mProvince = "";
    private String mCity = "";
    private String mArea = "";
    private String name = "";
    private String surName = "";
    /**
     * "1" when the sex switch is checked, "2" otherwise; addFamily maps "1" to SON, FATHER or
     * F_FATHER and anything else to the female code.
     */
    private String sex;
    private String job = "";
    private String birthday = "";
    private String pca = "";
    /**
     * Id of the other parent chosen for a child; it stays empty unless the spouse screen returns a
     * two-element result.
     */
    private String spouseId = "";
    /**
     * Marriage status code sent to the server; initView presets "1" for the spouse type and
     * addFamily refuses to submit a spouse while it is empty.
     */
    private String divoced = "";/*婚姻状况*/
    /**
     * "1" for living, "0" for deceased, set only by the live switch listener.
     */
    private String live;
    /**
     * Relation code computed by addFamily from mAddType and sex right before each submit.
     */
    private String relative = "";
    private String deathTime = "";
    private String buryAddress = "";
    /**
     * Id of an existing member found by code search; when non-empty the success toast tells the
     * user to wait for that person to accept.
     */
    private String targetId = "";
    /**
     * One-based birth order; index 0 in the rank picker gives 1, so picking the third entry "老三"
     * stores 3.
     */
    private int rank = 1;
    private String firstName;
    /**
     * 照片地址
     */
    private String mGetPositivePath = "";

    /**
     * 地址
     */
    private String detail_address = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_add;
    }

    /**
     * @param context    上下文
     * @param familyId   作为添加的家庭成员id
     * @param familyName 作为添加的家庭成员名
     * @param addName    预填的姓名
     * @param type       {@link #TYPE_PARENT}父母
     *                   {@link #TYPE_SPOUSE}配偶
     *                   {@link #TYPE_CHILDREN}子女
     *                   {@link #TYPE_FOSTER_PARENT}养父母
     */
    public static void show(Activity context, String familyId, String familyName, String addName,String type) {
        // Packs the anchor member, relation type and prefilled name into extras under the KEY_
        // constants; the type must be one of the TYPE_ constants for addFamily to submit anything.
        Intent intent = new Intent();
        intent.setClass(context, GenealogyAddActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_FAMILY_NAME, familyName);
        intent.putExtra(KEY_ADD_TYPE, type);
        intent.putExtra(KEY_FRIST_NAME, addName);
        context.startActivity(intent);
    }

    /**
     * Reads the launch extras, prepares the temp photo file and its directory, then asks for
     * camera, audio and storage permissions; both permission callbacks are empty, so the screen
     * proceeds the same whatever the user answers.
     */
    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mFamilyName = getIntent().getStringExtra(KEY_FAMILY_NAME);
        mAddType = getIntent().getStringExtra(KEY_ADD_TYPE);
        firstName = getIntent().getStringExtra(KEY_FRIST_NAME);
        // The directory is created here so the camera app and Luban have somewhere to write before
        // any photo is taken.
        String targetDir = SDCardUtils.getExternalFilesDir(this) + Constants.PATH_TEMP;
        mTempFile = new File(targetDir, System.currentTimeMillis() + ".jpg");
        FileUtils.createdirectory(targetDir);

        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From API level 33, media reads need READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, so
        // READ_EXTERNAL_STORAGE is requested only below that level.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        PermissionsHelper.requestPermissions(this, permissions, new StringBuffer().append(getString(R.string.str_camera_description)).toString(), new PermissionsHelper.OnPermissionsResult() {
            @Override
            public void allPermissionGranted() {

            }

            @Override
            public void cancelToSettings() {

            }
        });
    }

    /**
     * Binds the views, shows rows by relation type, wires every click to mClick and both switches
     * to mCheckChange, and prefills name and date text; initData must run first because mAddType
     * and mFamilyName are read here.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        rlMarriage = (RelativeLayout) findViewById(R.id.rl_genealogy_marriage);
        rlSpouse = (RelativeLayout) findViewById(R.id.rl_genealogy_spouse);
        tvSpouseTips = (TextView) findViewById(R.id.tv_spouse_tips);
        rlSurname = (RelativeLayout) findViewById(R.id.rl_genealogy_surname);
        rlName = (RelativeLayout) findViewById(R.id.rl_genealogy_name);
        rlJob = (RelativeLayout) findViewById(R.id.rl_genealogy_job);
        rlAddress = (RelativeLayout) findViewById(R.id.rl_genealogy_address);
        rlAvatar = (RelativeLayout) findViewById(R.id.rl_genealogy_avatar);
        rlBirthday = (RelativeLayout) findViewById(R.id.rl_genealogy_birthday);
        rlDeathTime = (RelativeLayout) findViewById(R.id.rl_genealogy_death_time);
        rlBuryAddress = (RelativeLayout) findViewById(R.id.rl_genealogy_bury_address);
        liveSwitch = (Switch) findViewById(R.id.switch_live);
        sexSwitch = (Switch) findViewById(R.id.switch_sex);
        civAvatar = (CircleImageView) findViewById(R.id.civ_genealogy_avatar);
        tvJob = (TextView) (findViewById(R.id.tv_genealogy_job));
        tvName = (TextView) findViewById(R.id.tv_genealogy_data_name);
        tvBirthday = (TextView) findViewById(R.id.tv_genealogy_data_birthday);
        tvSpouse = (TextView) findViewById(R.id.tv_genealogy_spouse);
        tvMarriage = (TextView) findViewById(R.id.tv_genealogy_marriage);
        tvDeathTime = (TextView) findViewById(R.id.tv_genealogy_death_time);
        tvBuryAddress = (TextView) findViewById(R.id.tv_genealogy_bury_address);
        etSearch = (EditText) findViewById(R.id.et_genealogy_add_search);
        btSearch = (Button) findViewById(R.id.bt_genealogy_add_search);
        rlRank = (RelativeLayout) findViewById(R.id.rank_layout);
        tvRank = (TextView) findViewById(R.id.rank_text);
        tvAdd = (TextView) findViewById(R.id.bt_genealogy_add);
        // Only a child can name its other parent, so the spouse row is shown for TYPE_CHILDREN;
        // only a spouse has a marriage status, so that row is shown for TYPE_SPOUSE.
        rlSpouse.setVisibility(TYPE_CHILDREN.equals(mAddType) ? View.VISIBLE : View.GONE);
        rlMarriage.setVisibility(TYPE_SPOUSE.equals(mAddType) ? View.VISIBLE : View.GONE);
        /*开关点击事件*/
        sexSwitch.setOnCheckedChangeListener(mCheckChange);
        sexSwitch.setChecked(true);
        liveSwitch.setOnCheckedChangeListener(mCheckChange);
        liveSwitch.setChecked(true);
        /*点击事件*/
        rlMarriage.setOnClickListener(mClick);
        rlSpouse.setOnClickListener(mClick);
        rlAvatar.setOnClickListener(mClick);
        rlSurname.setOnClickListener(mClick);
        rlAddress.setOnClickListener(mClick);
        rlRank.setOnClickListener(mClick);
        rlJob.setOnClickListener(mClick);
        rlDeathTime.setOnClickListener(mClick);
        rlBuryAddress.setOnClickListener(mClick);
        rlName.setOnClickListener(mClick);
        btSearch.setOnClickListener(mClick);
        rlBirthday.setOnClickListener(mClick);
        tvAdd.setOnClickListener(mClick);
        if (TYPE_SPOUSE.equals(mAddType)) {
            tvMarriage.setText("在婚");
            divoced = "1";
        }
        tvSpouseTips.setText(mFamilyName + " 的配偶");
        // birthday is still empty at this point, so the row shows whatever
        // DateTimeUtils.displayAdDate gives for an empty string.
        tvBirthday.setText(DateTimeUtils.displayAdDate(birthday));

        // A prefilled name from the launcher lets the form be submitted without opening the name
        // editor.
        if (!TextUtils.isEmpty(firstName)){
            tvName.setText(firstName);
            name = firstName;
        }
        //初始化日期选择器
        initPtTime();
    }

    /*设置顶部toolbar*/
    private void initToolbar() {
        // Builds the title from mFamilyName plus a suffix for the relation type; an unknown type
        // falls back to the bare "添加" title.
        ImageView imageView = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        String title = "添加 " + mFamilyName;
        if (TYPE_PARENT.equals(mAddType)) {
            title += " 的父母";
        } else if (TYPE_SPOUSE.equals(mAddType)) {
            title += " 的配偶";
        } else if (TYPE_CHILDREN.equals(mAddType)) {
            title += " 的子女";
        } else if (TYPE_FOSTER_PARENT.equals(mAddType)) {
            title += " 的养父母";
        } else {
            title = "添加";
        }

        imageView.setOnClickListener(mClick);
        tvToolbarTitle.setText(title);
    }

    /**
     * 初始化子线程，开启新线程解析数据
     */
    private void initJsonData() {
        // Parses province.json on a pool thread into three parallel lists (provinces, cities per
        // province, areas per city) and then opens the address picker on the UI thread; it is
        // called only while mProvinceList is null or empty, so later taps reuse the parsed lists.
        showProgress("加载中...");
        ThreadPoolUtils.getInstache().singleExecute(() -> {
            // 子线程中解析省市区数据
            String json = new GetJsonDataUtil().getJson(GenealogyAddActivity.this, "province.json");
            ArrayList<JsonBean> jsonBean = (ArrayList<JsonBean>) new GsonBuilder().create().fromJson(json
                    , new TypeToken<ArrayList<JsonBean>>() {
                    }.getType());

            mProvinceList = new ArrayList<>();
            mCityList = new ArrayList<>();
            mAreaList = new ArrayList<>();
            for (JsonBean data : jsonBean) {
                mProvinceList.add(data.getName());

                List<String> itemCityList = new ArrayList<>();
                List<List<String>> itemAreaList = new ArrayList<>();
                for (JsonBean.CityBean itemCity : data.getCityList()) {
                    itemCityList.add(itemCity.getName());

                    // A city without areas gets a single empty entry so every city has at least
                    // one third-level item; for a province whose second city has no areas, its
                    // itemAreaList ends as [[...areas of city 1], [""]], and the picker's index
                    // lookup still finds an element.
                    List<String> area = itemCity.getArea();
                    if (area == null || area.isEmpty()) {
                        area = new ArrayList<>();
                        area.add("");
                    }
                    itemAreaList.add(area);
                }
                mCityList.add(itemCityList);
                mAreaList.add(itemAreaList);
            }

            // 回到主线程弹出选择器
            runOnUiThread(() -> {
                showPickerView();
                hideProgress();
            });
        });
    }

    /**
     * click listener
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        // Routes every tappable row and button by view id; rows whose value comes from another
        // screen launch it with a request code, and onActivityResult writes the returned value
        // back.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back: {
                    onBackPressed();
                }
                break;
                case R.id.rl_genealogy_avatar: {
                    showSelectPhotoDialog();
                }
                break;
                case R.id.rl_genealogy_marriage: {
                    showMarriageStatusDialog();
                }
                break;
                case R.id.rl_genealogy_spouse: {
                    GenealogyAddChooseSpouse.show(GenealogyAddActivity.this, REQUEST_CODE_SELECT_SPOUSE, mFamilyId);
                }
                break;
                case R.id.rl_genealogy_name: {
                    String str = tvName.getText().toString();
                    // The current name text is passed so the editor opens with it, and the
                    // "type_realname" tag selects which field the shared editor edits.
                    GenealogyAddThingActivity.show(GenealogyAddActivity.this, REQUEST_CODE_SET_NAME, "", "type_realname", str);
                }
                break;
                case R.id.rl_genealogy_address: {
                    // The province data is parsed lazily on the first address tap; the progress
                    // dialog covers the parse, and the picker opens when it finishes.
                    if (mProvinceList == null || mProvinceList.isEmpty()) {
                        initJsonData();
                    } else {
                        showPickerView();
                    }
                }
                break;
                case R.id.rl_genealogy_job: {
                    ResetMineThings.show(GenealogyAddActivity.this, REQUEST_CODE_SET_JOB, "", "JOB");
                }
                break;
                case R.id.rank_layout: {
                    showRankPickerView();
                }
                break;
                case R.id.bt_genealogy_add_search: {
                    // A blank or whitespace-only code is rejected before any network call; only a
                    // non-blank code reaches searchMember.
                    if (etSearch.getText().toString().trim().equals("")) {
                        hideKeyboard();
                        ToastMaster.toast("请输入开星号");
                    } else {
                        searchMember();
                    }
                }
                break;
                case R.id.rl_genealogy_death_time: {
                    // The tag must be set before show so the shared picker's callback updates the
                    // death date and not the birthday; setDate preloads the current value in
                    // yyyy-MM-dd form.
                    dateSelectType = DATE_SELECT_TYPE_DEATHDATE;
                    pvTime.setDate(deathTime, "yyyy-MM-dd");
                    pvTime.show();
                }
                break;
                case R.id.rl_genealogy_bury_address: {
                    GenealogyAddThingActivity.show(GenealogyAddActivity.this, REQUEST_CODE_SET_BURY_ADDRESS, "", "type_bury_address", tvBuryAddress.getText().toString());
                }
                break;
                case R.id.rl_genealogy_birthday: {
                    dateSelectType = DATE_SELECT_TYPE_BIRTHDAY;
                    pvTime.setDate(birthday, "yyyy-MM-dd");
                    pvTime.show();
                }
                break;
                case R.id.bt_genealogy_add: {
                    addFamily();
                }
                break;
            }
        }
    };
    /*开关点击事件*/
    private CompoundButton.OnCheckedChangeListener mCheckChange = (buttonView, isChecked) -> {
        // Keeps sex and live in step with the switches; turning live on also clears the death date
        // and burial address and their rows, so a living member is submitted with null values for
        // both.
        switch (buttonView.getId()) {
            case R.id.switch_live: {
                live = isChecked ? "1" : "0";
                rlDeathTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                rlBuryAddress.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                if (isChecked) {
                    deathTime = null;
                    tvDeathTime.setText(null);
                    buryAddress = null;
                    tvBuryAddress.setText(null);
                }
            }
            break;
            case R.id.switch_sex: {
                sex = isChecked ? "1" : "2";
            }
            break;
        }
    };

    /**
     * One DatePickerDialog serves both date rows; its callback stores the picked string as is and
     * shows it through DateTimeUtils.displayAdDate, choosing the field by dateSelectType.
     */
    private void initPtTime() {
        pvTime = new DatePickerDialog(this);
        pvTime.setListener(new DatePickerDialog.DatePickerDialogListener() {
            @Override
            public void onDateChange(String time) {
                if (DATE_SELECT_TYPE_BIRTHDAY.equals(dateSelectType)) {
                    birthday = time;
                    tvBirthday.setText(DateTimeUtils.displayAdDate(time));
                } else if (DATE_SELECT_TYPE_DEATHDATE.equals(dateSelectType)) {
                    deathTime = time;
                    tvDeathTime.setText(DateTimeUtils.displayAdDate(time));
                }
            }
        });
    }

    /**
     * Shows a full-width bottom dialog with camera, gallery and cancel choices; each choice runs
     * its action and then dismisses the dialog.
     */
    private void showSelectPhotoDialog() {
        Dialog dlgDialog = new Dialog(this, R.style.BottomDialog);
        View dialogView = View.inflate(this, R.layout.dialog_reset_avatar, null);
        dlgDialog.setContentView(dialogView);
        // The dialog view is stretched to the screen width in pixels so the bottom sheet spans the
        // whole display.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        dlgDialog.setCanceledOnTouchOutside(true);
        dlgDialog.show();
        Window window = dlgDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }
        /*点击事件*/
        View.OnClickListener clickListener = v -> {
            switch (v.getId()) {
                case R.id.take_photo: {
                    doTakePhoto();
                }
                break;
                case R.id.get_photo: {
                    doSelectPhoto();
                }
                break;
                case R.id.tv_cancel:
                    break;
            }
            dlgDialog.dismiss();
        };
        dialogView.findViewById(R.id.take_photo).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.get_photo).setOnClickListener(clickListener);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);

    }

    /*婚姻状况*/
    private void showMarriageStatusDialog() {
        // Shows a bottom dialog of marriage choices; tapping one copies its label into tvMarriage
        // and stores the matching code in divoced, then dismisses.
        Dialog dlgDialog = new Dialog(this, R.style.BottomDialog);
        View dialogView = View.inflate(this, R.layout.dialog_marriage_bottom, null);
        dlgDialog.setContentView(dialogView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        dlgDialog.setCanceledOnTouchOutside(true);
        dlgDialog.show();
        Window window = dlgDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
        }
        TextView tvDivorce = (TextView) dialogView.findViewById(R.id.tv_divorce);
        TextView tvMarriageOn = (TextView) dialogView.findViewById(R.id.tv_marriage_on);
        TextView tvUnknown = (TextView) dialogView.findViewById(R.id.tv_unkown);
        TextView tvUnselected = (TextView) dialogView.findViewById(R.id.tv_unselected);
        TextView tvMarriageDie = (TextView) dialogView.findViewById(R.id.tv_marriage_die);
        View.OnClickListener clickListener = v -> {
            // Only TextViews carry a label to copy; any other clicked view just dismisses the
            // dialog without changing the status.
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                String text = textView.getText().toString();
                tvMarriage.setText(text);
                //婚姻状况  1 在婚, 2 离婚, 3 未知, 4 未选择   5 丧偶
                switch (v.getId()) {
                    case R.id.tv_divorce: {
                        divoced = "2";
                    }
                    break;
                    case R.id.tv_marriage_on: {
                        divoced = "1";
                    }
                    break;
                    case R.id.tv_unkown: {
                        divoced = "3";
                    }
                    break;
                    case R.id.tv_unselected: {
                        divoced = "4";
                    }
                    break;
                    case R.id.tv_marriage_die: {
                        divoced = "5";
                    }
                    break;
                }
            }
            dlgDialog.dismiss();
        };
        tvDivorce.setOnClickListener(clickListener);
        tvMarriageOn.setOnClickListener(clickListener);
        tvUnknown.setOnClickListener(clickListener);
        tvUnselected.setOnClickListener(clickListener);
        tvMarriageDie.setOnClickListener(clickListener);
    }

    /**
     * The three picker indices address the parallel lists built by initJsonData, so options1,
     * option2 and options3 pick province, city and area in turn; the result lands in mProvince,
     * mCity and mArea, which doAddFamily sends.
     */
    private void showPickerView() {// 弹出条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(GenealogyAddActivity.this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            mProvince = mProvinceList.get(options1);
            mCity = mCityList.get(options1).get(option2);
            mArea = mAreaList.get(options1).get(option2).get(options3);
            String address = mProvince + mCity + mArea;
        })
                .setCancelText("取消")
                .setSubmitText("确认")
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(mProvinceList, mCityList, mAreaList);//三级选择器
        pvOptions.show();
    }

    /**
     * Offers twenty fixed birth-order labels in a one-level picker and converts the selected
     * zero-based index into the one-based rank.
     */
    private void showRankPickerView() {// 弹出条件选择器
        List<String> list = Arrays.asList("老大", "老二", "老三", "老四", "老五", "老六", "老七", "老八", "老九", "老十",
                "老十一", "老十二", "老十三", "老十四", "老十五", "老十六", "老十七", "老十八", "老十九", "老二十");
        //当前弹窗是一级选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(GenealogyAddActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvRank.setText(list.get(options1));
                rank = options1 + 1;
            }
        })
                .setCancelText("取消")
                .setSubmitText("确认")
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(list);//一级选择器
        pvOptions.show();
    }

    /**
     * 选择图片
     */
    private void doSelectPhoto() {
        // Asks any gallery app for an image; the returned content URI is handled in
        // onActivityResult under REQUEST_CODE_SELECT_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * 拍照
     */
    private void doTakePhoto() {
        // Hands the camera app a URI for mTempFile with read and write grants so it can write the
        // full-size photo there; if no app handles the capture intent, nothing is started and no
        // message is shown.
        Uri fprUri = PermissionsHelper.getFileUri(this, mTempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fprUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 压缩图片
     */
    private void doCompressPicture(File file) {
        // Compresses the chosen image with Luban into the temp directory, leaving images under 100
        // KB uncompressed, and passes the result to doUpload; a missing file stops here with a
        // toast.
        if (!file.exists()) {
            ToastMaster.toast("图片不存在");
            return;
        }
        Luban.with(this)
                .load(file)
                .setTargetDir(mTempFile.getParent())
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        showProgress("处理图片中...");
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        doUpload(file);
                    }

                    @Override
                    public void onError(int code, Throwable throwable) {
                        ToastMaster.toast("图片处理失败，请重试");
                        hideProgress();
                    }

                }).launch();
    }

    /**
     * Sends the image as the multipart form part "file"; on success with a non-empty URL it keeps
     * the URL in mGetPositivePath for doAddFamily and loads it into the avatar view.
     */
    private void doUpload(File file) {
        showProgress("上传中...");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        MultipartBody multipartBody = multipartBuilder.build();

        ServiceClient.getService().
                doUpload(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UploadInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UploadInfo> result) {
                        UploadInfo data = result.getData();
                        if (data != null) {
                            String url = data.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                mGetPositivePath = url;
                                GlideApp.with(GenealogyAddActivity.this)
                                        .load(mGetPositivePath)
                                        .placeholder(R.drawable.tagcloudiv)
                                        .error(R.drawable.tagcloudiv)
                                        .into(civAvatar);
                                hideProgress();
                                return;
                            }
                        }
                        // A result with no data or an empty URL goes through the same onError path
                        // as a network failure, so the user gets a toast and the progress dialog
                        // is hidden.
                        onError("图片上传失败");
                    }

                    @Override
                    public void onError(String text) {
                        super.onError(text);
                        ToastMaster.toast(text);
                        hideProgress();
                    }

                });
    }

    /**
     * 搜索成员
     */
    private void searchMember() {
        // Looks up a member by the typed code with the stored access token, prefills the form from
        // the result, stores its id as targetId, and opens the apply screen; a confirmed result
        // there reaches addFamily through onActivityResult.
        showProgress("搜索中...");
        String accessToken = PrefUtils.getAccessToken();
        String s = etSearch.getText().toString();
        ServiceClient.getService()
                .searchMemberByCode(accessToken, s)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<FamilyInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<FamilyInfo> result) {
                        FamilyInfo data = result.getData();
                        if (data != null) {

                            targetId = data.getId();
                            String userCovers = data.getAvatar();
                            String displayName = data.getDisplayName();
                            String job = data.getJob();
                            String province = data.getProvince();
                            String city = data.getCity();
                            String area = data.getArea();
                            String s = "";
                            if (!TextUtils.isEmpty(province)) {
                                s = province + "-" + city + "-" + area;
                            }
                            boolean live = "1".equals(data.getLive());
                            boolean isMan = "1".equals(data.getSex());
                            GlideApp.with(GenealogyAddActivity.this)
                                    .load(userCovers)
                                    .placeholder(R.drawable.tagcloudiv)
                                    .error(R.drawable.tagcloudiv)
                                    .dontAnimate()
                                    .into(civAvatar);
                            name = displayName;
                            tvName.setText(displayName);
                            tvJob.setText(job);
                            // Changing the switches here fires mCheckChange, which also updates
                            // sex and live, so the later submit uses the found member's sex and
                            // living state.
                            sexSwitch.setChecked(isMan);
                            liveSwitch.setChecked(live);
                            if (live) {
                                rlDeathTime.setVisibility(View.GONE);
                            } else {
                                rlDeathTime.setVisibility(View.VISIBLE);
                                tvDeathTime.setText(DateTimeUtils.displayAdDate(data.getDeathtime()));
                            }
                            /*跳转到验证页*/
                            GenealogyAddApplyActivity.show(GenealogyAddActivity.this, REQUEST_CODE_SEARCH_FAMILY, mFamilyId, mAddType, data);
                            hideProgress();
                        } else {
                            // A success response without member data is treated as an error, so
                            // the progress dialog is hidden and a toast is shown.
                            onError("FamilyInfo is null");
                        }
                    }

                    @Override
                    public void onError(String text) {
                        super.onError(text);
                        ToastMaster.toast(text);
                        hideProgress();
                    }
                });
    }

    /**
     * 添加成员
     */
    private void addFamily() {
        // Validates the form and sets relative from mAddType and sex before doAddFamily runs; for
        // example, a child with sex "2" becomes DAUGHTER. A missing name stops with a toast, and a
        // type outside the four TYPE_ constants submits nothing.
        if (TextUtils.isEmpty(name)) {
            ToastMaster.toast("请输入姓名");
        } else {
            if (TYPE_CHILDREN.equals(mAddType)) {
                relative = "1".equals(sex) ? "SON" : "DAUGHTER";
                doAddFamily();
            } else if (TYPE_SPOUSE.equals(mAddType)) {
                relative = "SPOUSE";
                // For a spouse, divoced must hold a marriage code; initView presets "1", so this
                // stops a submit only if the value has been cleared.
                if (TextUtils.isEmpty(divoced)) {
                    ToastMaster.toast("请选择婚姻情况");
                } else {
                    doAddFamily();
                }
            } else if (TYPE_PARENT.equals(mAddType)) {
                relative = "1".equals(sex) ? "FATHER" : "MOTHER";
                doAddFamily();
            } else if (TYPE_FOSTER_PARENT.equals(mAddType)) {
                relative = "1".equals(sex) ? "F_FATHER" : "F_MOTHER";
                doAddFamily();
            }
        }

    }

    /**
     * Sends every collected field in one createRelative call with relative and mFamilyId naming
     * how and to whom the new member attaches; on success it notifies listeners through EventBus
     * and closes the screen, and on failure it stays open with a toast.
     */
    private void doAddFamily() {
        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .createRelative(accessToken, relative, mFamilyId, surName, name, name, sex, job, live, birthday, mGetPositivePath,
                        spouseId, mProvince, mCity, mArea, detail_address, divoced, deathTime, buryAddress, targetId, rank)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<FamilyBean>>() {
                    @Override
                    public void onSuccess(ServiceResult<FamilyBean> result) {
                        hideProgress();
                        FamilyBean data = result.getData();
                        if (data != null) {
                            String mineId = data.getId();
                        }
                        // Screens showing the tree of mFamilyId listen for this event to refresh;
                        // a foster parent additionally posts GenealogyUpdateEvent.
                        EventBus.getDefault().post(new GenealogyTreeChangeEvent(mFamilyId));
                        if (TYPE_FOSTER_PARENT.equals(mAddType)){
                            EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
                        }
                        if (!TextUtils.isEmpty(targetId)) {
                            ToastMaster.toast("添加成功，请等待本人通过请求");
                        } else {
                            ToastMaster.toast("添加成功");
                        }
                        finish();
                    }

                    @Override
                    public void onError(String text) {
                        super.onError(text);
                        ToastMaster.toast(text);
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            mProvince = data.getStringExtra("province");
            mCity = data.getStringExtra("city");
            mArea = data.getStringExtra("area");
            detail_address = data.getStringExtra("address");
            pca = data.getStringExtra("pca");

        } else if (Activity.RESULT_OK == resultCode && 105 == requestCode) {
            // The apply screen returned OK after a code search, so the relative is submitted now
            // with targetId set from that search.
            addFamily();
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_SPOUSE == requestCode) {
            if (data != null) {
                String[] id_nick = data.getStringArrayExtra("return_data");
                // The spouse screen returns its choice as a two-element array of id then nickname;
                // any other shape is ignored and spouseId stays as it was.
                if (id_nick != null && id_nick.length == 2) {
                    spouseId = id_nick[0];
                    tvSpouse.setText(id_nick[1]);
                }
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SET_NAME == requestCode) {
            if (data != null) {
                name = data.getStringExtra("return_data");
                tvName.setText(name);
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SET_BURY_ADDRESS == requestCode) {
            if (data != null) {
                buryAddress = data.getStringExtra("return_data");
                tvBuryAddress.setText(buryAddress);
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SET_JOB == requestCode) {
            if (data != null) {
                job = data.getStringExtra("return_data");
                tvJob.setText(job);
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_PICTURE == requestCode) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    ToastMaster.toast("图片不存在");
                    return;
                }
                // The content URI is turned into a file path by ImageUtils.getContentImage so
                // Luban can read the image as a File.
                String path = ImageUtils.getContentImage(this, uri);
                File file = new File(path);
                doCompressPicture(file);
            }
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_TAKE_PHOTO == requestCode) {
            doCompressPicture(mTempFile);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every file in the temp directory on exit, which covers the camera photo and the
        // compressed copies written there.
        DataCleanManager.deleteFilesByDirectory(new File(mTempFile.getParent()));
    }
}
