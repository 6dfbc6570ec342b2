/*
 * Shows and edits one genealogy member's profile. updateFamilyInfo fills the rows from a
 * FamilyList and attaches the shared click listener, so no row reacts before data arrives. A click
 * either opens another screen for a text field, whose OK result only becomes refresh events in
 * onActivityResult, or opens a picker whose choice is written into mFamilyInfo and sent by
 * doUpdateInfo. Edit rights are computed in updateFamilyInfo, kept in mCanEdit and checked on
 * every click. After a save, the fragment posts update and tree-change events on the default
 * EventBus rather than reloading data itself.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;
import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.event.GenealogyUpdateEvent;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.FamilyList;
import com.android.openstar.model.JsonBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.mine.ResetMineThings;
import com.android.openstar.ui.activity.openstar.OthersExperienceActivity;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GetJsonDataUtil;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringUtils;
import com.android.openstar.utils.ThreadPoolUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.DatePickerDialog;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GenealogyPersonDataFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in initData; both sides must use the same
     * constants.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_FAMILY_CALL = "key_family_call";
    /**
     * Values for dateSelectType, which tell the single shared date picker's listener whether the
     * chosen date is a death date or a birthday.
     */
    private static final String DATE_SELECT_TYPE_DEATHDATE = "date_select_type_deathdate";
    private static final String DATE_SELECT_TYPE_BIRTHDAY = "date_select_type_birthday";

    /**
     * Set just before pvTime is shown and read in onDateChange. While it is still null, a picked
     * date is dropped without any update.
     */
    private String dateSelectType;

    /**
     * Keys passed to doUpdateInfo to pick the server call. initJsonData also takes TYPE_ADDRESS or
     * TYPE_LIVE_ADDRESS to choose which picker opens after loading. TYPE_WEIXIN and
     * TYPE_DETAIL_ADDRESS are also passed as field types to GenealogyAddThingActivity.
     */
    private static final String TYPE_ADDRESS = "type_address";
    private static final String TYPE_LIVE_ADDRESS = "type_live_address";
    private static final String TYPE_BIRTHDAY = "type_birthday";
    private static final String TYPE_BIRTHDAY_TIME = "type_birthday_time";
    private static final String TYPE_SEX = "type_sex";
    private static final String TYPE_LIVE = "type_live";
    private static final String TYPE_DEATHDATE = "type_deathdate";
    private static final String TYPE_RANK = "type_rank";
    private static final String TYPE_WEIXIN = "type_weixin";
    private static final String TYPE_DETAIL_ADDRESS = "type_detail_address";

    /**
     * Request codes that onActivityResult uses to tell returning editors apart. Many text editors
     * share REQUEST_CODE_SET_USER_INFO: abstract, weixin, detail address, bury address, name and
     * job.
     */
    private static final int REQUEST_CODE_SET_CALL = 101;//直系关系设定
    private static final int REQUEST_CODE_SET_USER_INFO = 100;
    private static final int REQUEST_CODE_SET_TRANSFER = 102;

    private LinearLayout llAbs;
    private LinearLayout llBirthday;
    private LinearLayout llJob;
    private LinearLayout llCall;
    private LinearLayout llAddress;
    private LinearLayout llLiveAddress;
    private LinearLayout llName;
    private View llCreator;
    private LinearLayout llDeathTime;
    private LinearLayout llBuryAddress;
    private LinearLayout llWeixin;
    private TextView tvAbs;
    private TextView tvAddress;
    private TextView tvBirthday;
    private TextView tvCall;
    private TextView tvJob;
    private TextView tvName;
    private TextView tvCreator;
    private TextView tvBuryAddress;
    private TextView tvWeixin;
    private TextView tvLiveAddress;
    private TextView tvDeathTime;
    private View mSexView;
    private View mLiveView;
    private DatePickerDialog pvTime;
    /**
     * Member currently shown. It is replaced on each updateFamilyInfo and changed in place by the
     * pickers and toggles before a save is sent.
     */
    private FamilyInfo mFamilyInfo;
    private String mFamilyId;
    private String mFamilyCall;
    /**
     * True when the sex toggle means male. It is set from the server sex "1" in updateFamilyInfo
     * and flipped by a click before TYPE_SEX is sent.
     */
    private boolean mIsMale;
    private LinearLayout llBirthdayTime;
    private LinearLayout llRank;
    /**
     * Three lists indexed in step from province.json. mCityList.get(p) lists province p's cities,
     * and mAreaList.get(p).get(c) lists that city's areas. They stay null until the first address
     * row is clicked.
     */
    private List<String> mProvinceList;
    private List<List<String>> mCityList;
    private List<List<List<String>>> mAreaList;
    private TextView tvRank;
    private TextView tvBirthdayTime;
    private TextView tvDetailAddress;
    private LinearLayout llDetailAddress;
    /**
     * Recomputed in updateFamilyInfo. When false, the only clicks allowed are the creator row, the
     * call row and a read-only view of the abstract.
     */
    private boolean mCanEdit = false;

    /**
     * One listener shared by every clickable row, which dispatches on the view id. It is attached
     * only in updateFamilyInfo, so mFamilyInfo is already set whenever it runs.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The creator row is handled before any rights check, so it works whether or not the
            // user may edit.
            if (R.id.ll_creator == v.getId()) {
                //拥有者：转让地点，非拥有者：编辑者地点
                if (PrefUtils.get("uid", "").equals(mFamilyInfo.getOwner())) {
                    TransferEditorActivity.show(mActivity, GenealogyPersonDataFragment.this, mFamilyInfo, REQUEST_CODE_SET_TRANSFER);
                    return;
                } else {
                    if (TextUtils.isEmpty(mFamilyInfo.getOwner())) {
                        OthersExperienceActivity.show(mActivity, mFamilyId);
                    } else {
                        OthersExperienceActivity.show(mActivity, mFamilyInfo.getOwner());
                    }
                    return;
                }
            }
            // The call row may be edited even without edit rights. Every other row in the switch
            // needs mCanEdit.
            if (R.id.ll_genealogy_data_call == v.getId() || mCanEdit) {
                String value;
                switch (v.getId()) {
                    case R.id.view_sex:
                        // The selected state of mSexView stands for male, so a click asks for the
                        // opposite. The view is re-selected only in onSuccess, after the server
                        // accepts the change.
                        mIsMale = !mSexView.isSelected();
                        doUpdateInfo(TYPE_SEX);
                        break;
                    case R.id.view_live:
                        // Unlike sex, the new live flag ("1" living, "0" not) is written into
                        // mFamilyInfo before the request. doUpdateInfo reads it from there.
                        boolean isLiver = !mLiveView.isSelected();
                        mFamilyInfo.setLive(isLiver ? "1" : "0");
                        doUpdateInfo(TYPE_LIVE);
                        break;
                    case R.id.ll_genealogy_data_abstract:
                        String abstractx = mFamilyInfo.getAbstractx();
                        GenealogyAddThingActivity.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_USER_INFO, mFamilyId, "type_abstractx", abstractx);
                        break;
                    case R.id.ll_genealogy_weixin_call:
                        String weixin = mFamilyInfo.getWeixin();
                        GenealogyAddThingActivity.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_USER_INFO, mFamilyId, TYPE_WEIXIN, weixin);
                        break;
                    case R.id.ll_genealogy_data_detail_address:
                        String deatilAddress = mFamilyInfo.getDetail_address();
                        GenealogyAddThingActivity.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_USER_INFO, mFamilyId, TYPE_DETAIL_ADDRESS, deatilAddress);
                        break;
                    case R.id.ll_genealogy_bury_address:
                        String address1 = mFamilyInfo.getBury_address();
                        GenealogyAddThingActivity.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_USER_INFO, mFamilyId, "type_bury_address", address1);
                        break;
                    // Uses REQUEST_CODE_SET_CALL rather than the shared code, so onActivityResult
                    // can show the returned call text at once.
                    case R.id.ll_genealogy_data_call:
                        value = mFamilyInfo.getCall();
                        GenealogyAddThingActivity.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_CALL, mFamilyId, "type_call", value);
                        break;
                    case R.id.ll_genealogy_data_job:
                        // The job is taken from the displayed text rather than from mFamilyInfo
                        // and edited on the ResetMineThings screen under the key "JOB".
                        String job = tvJob.getText().toString();
                        ResetMineThings.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_USER_INFO, mFamilyId, "JOB", job);
                        break;
                    case R.id.ll_genealogy_data_name:
                        String name = mFamilyInfo.getDisplayName();
                        GenealogyAddThingActivity.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_USER_INFO, mFamilyId, "type_realname", name);
                        break;
                    case R.id.ll_genealogy_data_address:
                        // The region lists are loaded lazily on first use. initJsonData shows the
                        // picker itself once parsing ends, and later clicks reuse the lists
                        // already loaded.
                        if (mProvinceList == null || mProvinceList.isEmpty()) {
                            initJsonData(TYPE_ADDRESS);
                        } else {
                            showPickerView();
                        }
                        break;
                    case R.id.ll_genealogy_data_detail_live_address:
                        if (mProvinceList == null || mProvinceList.isEmpty()) {
                            initJsonData(TYPE_LIVE_ADDRESS);
                        } else {
                            showLivePickerView();
                        }
                        break;
                    case R.id.ll_genealogy_death_time:
                        // The select type must be set before show(), because the one pvTime
                        // listener decides from it which field a chosen date updates. The picker
                        // starts at the stored date in the form yyyy-MM-dd.
                        dateSelectType = DATE_SELECT_TYPE_DEATHDATE;
                        pvTime.setDate(mFamilyInfo.getDeathtime(), "yyyy-MM-dd");
                        pvTime.setAdShow(true);
                        pvTime.show();
                        break;
                    case R.id.ll_genealogy_data_birthday:
                        dateSelectType = DATE_SELECT_TYPE_BIRTHDAY;
                        pvTime.setDate(mFamilyInfo.getBirthday(), "yyyy-MM-dd");
                        pvTime.setAdShow(true);
                        pvTime.show();
                        break;
                    case R.id.ll_genealogy_data_birthday_time:
                        showBirthdayTimePickerView();
                        break;
                    case R.id.ll_genealogy_data_rank:
                        showRankPickerView();
                        break;
                }
            } else if (R.id.ll_genealogy_data_abstract == v.getId()) {
                //无编辑权限时只查看简介
                String abstractx = mFamilyInfo.getAbstractx();
                GenealogyShowThingActivity.show(mActivity, GenealogyPersonDataFragment.this, REQUEST_CODE_SET_USER_INFO, mFamilyId, "type_abstractx", abstractx);
            } else {
                // Any other row clicked without rights explains why the edit is refused.
                showTipsDialog();
            }
        }
    };

    /**
     * Factory that keeps the member id and default call in the arguments Bundle, so they are
     * restored from arguments if the system recreates the fragment.
     */
    public static GenealogyPersonDataFragment newInstance(String familyId, String callType) {
        GenealogyPersonDataFragment fragment = new GenealogyPersonDataFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FAMILY_ID, familyId);
        args.putString(KEY_FAMILY_CALL, callType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arguments = getArguments();
        // With no arguments both fields stay null, and updateFamilyInfo then has no default call
        // for a member without one.
        if (arguments != null) {
            mFamilyId = arguments.getString(KEY_FAMILY_ID);
            mFamilyCall = arguments.getString(KEY_FAMILY_CALL);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Finds the row containers and their value views once. Listeners are not attached here but
        // in updateFamilyInfo, after data exists.
        llCreator = mFragmentView.findViewById(R.id.ll_creator);
        llAbs = mFragmentView.findViewById(R.id.ll_genealogy_data_abstract);
        llCall = mFragmentView.findViewById(R.id.ll_genealogy_data_call);
        llJob = mFragmentView.findViewById(R.id.ll_genealogy_data_job);
        llBirthday = mFragmentView.findViewById(R.id.ll_genealogy_data_birthday);
        llAddress = mFragmentView.findViewById(R.id.ll_genealogy_data_address);
        llName = mFragmentView.findViewById(R.id.ll_genealogy_data_name);
        llDeathTime = mFragmentView.findViewById(R.id.ll_genealogy_death_time);
        llBuryAddress = mFragmentView.findViewById(R.id.ll_genealogy_bury_address);
        tvAbs = mFragmentView.findViewById(R.id.tv_genealogy_data_abstract);
        tvAddress = mFragmentView.findViewById(R.id.tv_genealogy_data_address);
        tvBirthday = mFragmentView.findViewById(R.id.tv_genealogy_data_birthday);
        tvCall = mFragmentView.findViewById(R.id.tv_genealogy_data_call);
        tvJob = mFragmentView.findViewById(R.id.tv_genealogy_data_job);
        tvName = mFragmentView.findViewById(R.id.tv_genealogy_data_name);
        mSexView = mFragmentView.findViewById(R.id.view_sex);
        mLiveView = mFragmentView.findViewById(R.id.view_live);
        tvCreator = mFragmentView.findViewById(R.id.tv_creator);
        tvDeathTime = mFragmentView.findViewById(R.id.tv_genealogy_death_time);
        tvWeixin = mFragmentView.findViewById(R.id.tv_genealogy_weixin_call);
        llWeixin = mFragmentView.findViewById(R.id.ll_genealogy_weixin_call);

        tvDetailAddress = mFragmentView.findViewById(R.id.tv_genealogy_data_detail_address);
        llDetailAddress = mFragmentView.findViewById(R.id.ll_genealogy_data_detail_address);

        llLiveAddress = mFragmentView.findViewById(R.id.ll_genealogy_data_detail_live_address);
        tvLiveAddress = mFragmentView.findViewById(R.id.tv_genealogy_data_detail_live_address);

        llBirthdayTime = mFragmentView.findViewById(R.id.ll_genealogy_data_birthday_time);
        tvBirthdayTime = mFragmentView.findViewById(R.id.tv_genealogy_data_birthday_time);

        llRank = mFragmentView.findViewById(R.id.ll_genealogy_data_rank);
        tvRank = mFragmentView.findViewById(R.id.tv_genealogy_data_rank);

        tvBuryAddress = mFragmentView.findViewById(R.id.tv_genealogy_bury_address);

        // The date dialog is built once and reused for birthday and death date.
        initPtTime();
    }

    /**
     * Reads province.json on a pool thread, because parsing the whole region file could stall the
     * UI. It then builds the three parallel lists and, back on the UI thread, opens the picker
     * named by pickerViewType.
     */
    private void initJsonData(String pickerViewType) {//解析数据
        showProgress("加载中...");
        ThreadPoolUtils.getInstache().singleExecute(new Runnable() {
            @Override
            public void run() {
                String JsonData = new GetJsonDataUtil().getJson(mActivity, "province.json");//读取province.json数据
                Gson gson = new GsonBuilder().create();
                ArrayList<JsonBean> jsonBean = gson.fromJson(JsonData, new TypeToken<ArrayList<JsonBean>>() {}.getType());
                // The list fields are assigned on the worker thread. A click that comes while they
                // are still empty sees isEmpty and starts a second load.
                mProvinceList = new ArrayList<>();
                mCityList = new ArrayList<>();
                mAreaList = new ArrayList<>();
                for (JsonBean item : jsonBean) {
                    mProvinceList.add(item.getName());
                    List<String> cityNameList = new ArrayList<>();
                    List<List<String>> area = new ArrayList<>();
                    for (JsonBean.CityBean cityBean : item.getCityList()) {
                        cityNameList.add(cityBean.getName());
                        List<String> areaList = cityBean.getArea();
                        // A city with no areas gets one blank entry. The third picker column then
                        // always has an index 0 to select, and the get(options3) lookup in the
                        // pickers finds an element.
                        if (areaList == null || areaList.isEmpty()) {
                            areaList = new ArrayList<>();
                            areaList.add("");
                        }
                        area.add(areaList);
                    }
                    mCityList.add(cityNameList);
                    mAreaList.add(area);
                }
                // Views and dialogs must be touched on the main thread, so the picker is shown
                // there. The progress shown at the start is hidden after the picker opens.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pickerViewType.equals(TYPE_ADDRESS)) {
                            showPickerView();
                        } else if (pickerViewType.equals(TYPE_LIVE_ADDRESS)) {
                            showLivePickerView();
                        }
                        hideProgress();
                    }
                });
            }
        });
    }


    /**
     * Creates the one date dialog. Its callback stores the formatted date on the field named by
     * dateSelectType and saves it at once.
     */
    private void initPtTime() {
        pvTime = new DatePickerDialog(mActivity);
        pvTime.setListener(new DatePickerDialog.DatePickerDialogListener() {

            @Override
            public void onDateChange(String formateDate) {
                if (DATE_SELECT_TYPE_BIRTHDAY.equals(dateSelectType)) {
                    mFamilyInfo.setBirthday(formateDate);
                    doUpdateInfo(TYPE_BIRTHDAY);
                } else if (DATE_SELECT_TYPE_DEATHDATE.equals(dateSelectType)) {
                    mFamilyInfo.setDeathtime(formateDate);
                    doUpdateInfo(TYPE_DEATHDATE);
                }
            }
        });
    }

    /**
     * Shows a three-level picker for the member's address (province, city, area). The selected
     * indexes map straight into the parallel lists. For example, 2, 0, 1 gives mProvinceList[2],
     * mCityList[2][0] and mAreaList[2][0][1].
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String provinceName = mProvinceList.get(options1);
                String cityName = mCityList.get(options1).get(option2);
                String areaName = mAreaList.get(options1).get(option2).get(options3);
                // mFamilyInfo is updated before the request because doUpdateInfo reads the three
                // parts back from it.
                mFamilyInfo.setProvince(provinceName);
                mFamilyInfo.setCity(cityName);
                mFamilyInfo.setArea(areaName);
                doUpdateInfo(TYPE_ADDRESS);
            }
        }).setCancelText("取消").setSubmitText("确认").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        pvOptions.setPicker(mProvinceList, mCityList, mAreaList);//三级选择器
        pvOptions.show();
    }

    /**
     * Same picker as showPickerView, but the choice goes to the now_province, now_city and
     * now_area fields and is saved as TYPE_LIVE_ADDRESS.
     */
    private void showLivePickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String provinceName = mProvinceList.get(options1);
                String cityName = mCityList.get(options1).get(option2);
                String areaName = mAreaList.get(options1).get(option2).get(options3);
                mFamilyInfo.setNow_province(provinceName);
                mFamilyInfo.setNow_city(cityName);
                mFamilyInfo.setNow_area(areaName);
                doUpdateInfo(TYPE_LIVE_ADDRESS);
            }
        }).setCancelText("取消").setSubmitText("确认").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        pvOptions.setPicker(mProvinceList, mCityList, mAreaList);//三级选择器
        pvOptions.show();
    }

    /**
     * Offers twelve fixed time labels. The chosen label is turned into an int by StringUtils
     * before it is stored. Its text is shown right away, before the server replies.
     */
    private void showBirthdayTimePickerView() {// 弹出选择器
        List<String> timeList = Arrays.asList("子时", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时", "酉时", "戌时", "亥时");
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String time = timeList.get(options1);
                mFamilyInfo.setBirthtime(StringUtils.convertChineseTimeToInt(time));
                tvBirthdayTime.setText(time);
                doUpdateInfo(TYPE_BIRTHDAY_TIME);
            }
        }).setCancelText("取消").setSubmitText("确认").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        pvOptions.setPicker(timeList);
        pvOptions.show();
    }

    private void showRankPickerView() {// 弹出选择器
        // Twenty fixed labels. Index i is saved as rank i + 1, so the first label is rank 1 and
        // the last is rank 20.
        List<String> rankList = Arrays.asList("老大", "老二", "老三", "老四", "老五", "老六", "老七", "老八", "老九", "老十", "老十一", "老十二", "老十三", "老十四", "老十五", "老十六", "老十七", "老十八", "老十九", "老二十");
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvRank.setText(rankList.get(options1));
                // Stored rank is one-based, and updateFamilyInfo clamps anything below 1 up to 1
                // before showing it.
                mFamilyInfo.setRank(options1 + 1);
                doUpdateInfo(TYPE_RANK);
            }
        }).setCancelText("取消").setSubmitText("确认").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        pvOptions.setPicker(rankList);
        pvOptions.show();
    }

    /**
     * Shown when someone without edit rights taps an editable row. The message names the owner
     * only when an owner name is present.
     */
    private void showTipsDialog() {
        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(mActivity);
        dialog.setTitle("提示");
        if (TextUtils.isEmpty(mFamilyInfo.getOwner_name())) {
            dialog.setContent("您无权修改该信息，没有控制权或控制权已移交");
        } else {
            dialog.setContent("您无权修改该信息，控制权已移交给" + mFamilyInfo.getOwner_name());
        }
        dialog.setConfirmText("确定");
        dialog.setClick(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Fills every row from the member in familyList. It does nothing before the fragment view
     * exists or when familyList is null, so callers can call it at any point in the lifecycle.
     * Each call also resets mCanEdit and reattaches the listeners.
     */
    public void updateFamilyInfo(FamilyList familyList) {
        if (familyList == null || mFragmentView == null) return;
        mFamilyInfo = familyList.getMember();
        // A member with no call of its own falls back to the call passed to newInstance. The
        // fallback is written into mFamilyInfo, not only onto the screen.
        if (TextUtils.isEmpty(mFamilyInfo.getCall()))
            mFamilyInfo.setCall(mFamilyCall);
        String abstractx = mFamilyInfo.getAbstractx();
        String call = mFamilyInfo.getCall();
        String realname = mFamilyInfo.getDisplayName();
        mIsMale = "1".equals(mFamilyInfo.getSex());
        String address1Str = mFamilyInfo.getProvince();
        String address2Str = mFamilyInfo.getCity();
        String address3Str = mFamilyInfo.getArea();
        // With province "A", city "B" and area "C" this shows "A-B-C". With no province the row is
        // left empty, whatever the city and area hold.
        String address = TextUtils.isEmpty(address1Str) ? "" : address1Str + "-" + address2Str + "-" + address3Str;
        String birthday = mFamilyInfo.getBirthday();
        String job = mFamilyInfo.getJob();
        String live = mFamilyInfo.getLive();
        String creator = mFamilyInfo.getOwner_name();
        String userId_local = PrefUtils.getMemberId();
        String deathtime = mFamilyInfo.getDeathtime();
        String deathAddress = "";
        if (!TextUtils.isEmpty(mFamilyInfo.getNow_province())) {
            deathAddress = mFamilyInfo.getNow_province() + "-" + mFamilyInfo.getNow_city() + "-" + mFamilyInfo.getNow_area();
        }
        String timeEnum = StringUtils.getChineseTime(mFamilyInfo.getBirthtime());
        // A rank of 0 or less is shown as rank 1. The replace turns the formatted first rank into
        // the same label the rank picker uses for index 0.
        String rank = ("老" + StringUtils.numberToChinese(Math.max(mFamilyInfo.getRank(), 1))).replace("老一", "老大");

        // The user may edit when their stored member id is the owner or is this member's own id.
        mCanEdit = userId_local.equals(mFamilyInfo.getOwner()) || userId_local.equals(mFamilyInfo.getId());
        tvDeathTime.setText(deathtime);
        // Only a member who is not living ("1" means living) shows the death time and burial
        // address rows. The same rule is applied again after a TYPE_LIVE save.
        if ("1".equals(live)) {//活着,去掉死亡时间
            llBuryAddress.setVisibility(View.GONE);
            llDeathTime.setVisibility(View.GONE);
        } else {
            llDeathTime.setVisibility(View.VISIBLE);
            llBuryAddress.setVisibility(View.VISIBLE);
        }
        tvAbs.setText(abstractx);
        tvCall.setText(call);
        tvName.setText(realname);
        tvAddress.setText(address);
        tvLiveAddress.setText(deathAddress);
        tvBuryAddress.setText(mFamilyInfo.getBury_address());
        tvBirthday.setText(DateTimeUtils.displayAdDate(birthday));
        tvJob.setText(job);
        tvCreator.setText(creator);
        mLiveView.setSelected("1".equals(live));
        tvDeathTime.setText(DateTimeUtils.displayAdDate(deathtime));
        tvWeixin.setText(mFamilyInfo.getWeixin());
        tvDetailAddress.setText(mFamilyInfo.getDetail_address());
        tvBirthdayTime.setText(timeEnum);
        tvRank.setText(rank);

        // Listeners are attached here rather than in initView so that no click can reach mClick
        // while mFamilyInfo is still null.
        mSexView.setSelected(mIsMale);
        mSexView.setOnClickListener(mClick);
        mLiveView.setOnClickListener(mClick);
        llAbs.setOnClickListener(mClick);
        llCall.setOnClickListener(mClick);
        llAddress.setOnClickListener(mClick);
        llName.setOnClickListener(mClick);
        llJob.setOnClickListener(mClick);
        llBirthday.setOnClickListener(mClick);
        llCreator.setOnClickListener(mClick);
        llDeathTime.setOnClickListener(mClick);
        llBuryAddress.setOnClickListener(mClick);
        llWeixin.setOnClickListener(mClick);
        llDetailAddress.setOnClickListener(mClick);
        llLiveAddress.setOnClickListener(mClick);
        llBirthdayTime.setOnClickListener(mClick);
        llRank.setOnClickListener(mClick);
    }


    /**
     * Builds the one server call for type from values already written into mFamilyInfo or mIsMale,
     * then runs it on the io scheduler with results on the main thread. An unknown type returns
     * before any progress shows, so it makes no request.
     */
    private void doUpdateInfo(final String type) {
        String userId = PrefUtils.getAccessToken();
        Observable<ServiceResult> result;
        switch (type) {
            case TYPE_BIRTHDAY_TIME:
                int birthtime = mFamilyInfo.getBirthtime();
                // The birth time, rank and live address calls pass the member id from mFamilyInfo.
                // The others pass mFamilyId from the arguments.
                result = ServiceClient.getService().doUpdateBirthTime(userId, mFamilyInfo.getId(), birthtime);
                break;
            case TYPE_RANK:
                int rank = mFamilyInfo.getRank();
                result = ServiceClient.getService().doUpdateRank(userId, mFamilyInfo.getId(), rank);
                break;
            case TYPE_LIVE_ADDRESS:
                String addressLivePrivince = mFamilyInfo.getNow_province();
                String addressLiveCity = mFamilyInfo.getNow_city();
                String addressLiveArea = mFamilyInfo.getNow_area();
                result = ServiceClient.getService().doUpdateLiveAddress(userId, mFamilyInfo.getId(), addressLivePrivince, addressLiveCity, addressLiveArea);
                break;
            case TYPE_WEIXIN:
                String weixin = mFamilyInfo.getWeixin();
                result = ServiceClient.getService().doUpdateWeixin(userId, mFamilyId, weixin);
                break;
            case TYPE_ADDRESS:
                String addressPrivince = mFamilyInfo.getProvince();
                String addressCity = mFamilyInfo.getCity();
                String addressArea = mFamilyInfo.getArea();
                // Sends the three parts and also the same "-" joined form shown by
                // updateFamilyInfo, such as "A-B-C".
                String fullAddress = addressPrivince + "-" + addressCity + "-" + addressArea;
                result = ServiceClient.getService().doUpdateAddress(userId, mFamilyId, addressPrivince, addressCity, addressArea, fullAddress);
                break;
            case TYPE_SEX:
                // Male is sent as "1" and anything else as "2". updateFamilyInfo reads only "1" as
                // male.
                String sex = mIsMale ? "1" : "2";
                result = ServiceClient.getService().doUpdateSex(userId, mFamilyId, sex);
                break;
            case TYPE_LIVE:
                String live = mFamilyInfo.getLive();
                result = ServiceClient.getService().doUpdateLive(userId, mFamilyId, live);
                break;
            case TYPE_BIRTHDAY:
                String birthday = mFamilyInfo.getBirthday();
                result = ServiceClient.getService().doUpdateBirthday(userId, mFamilyId, birthday);
                break;
            case TYPE_DEATHDATE:
                String deathDate = mFamilyInfo.getDeathtime();
                result = ServiceClient.getService().doUpdateDeathtime(userId, mFamilyId, deathDate);
                break;
            default:
                return;
        }
        showProgress("提交中...");
        result.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult res) {
                // Toggle views change only after the server confirms. On error, mSexView keeps its
                // old state, while mIsMale and mFamilyInfo keep the new values.
                if (TYPE_SEX.equals(type)) {
                    mSexView.setSelected(mIsMale);
                }
                if (TYPE_LIVE.equals(type)) {
                    mLiveView.setSelected("1".equals(mFamilyInfo.getLive()));
                    if ("1".equals(mFamilyInfo.getLive())) {//活着,去掉死亡时间
                        llDeathTime.setVisibility(View.GONE);
                        llBuryAddress.setVisibility(View.GONE);
                    } else {
                        llDeathTime.setVisibility(View.VISIBLE);
                        llBuryAddress.setVisibility(View.VISIBLE);
                    }
                }
                ToastMaster.toast("修改成功");
                hideProgress();
                // Both events are posted so other listeners can reload the member and the tree.
                // This fragment does not refresh itself here.
                EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
                EventBus.getDefault().post(new GenealogyTreeChangeEvent());
            }

            @Override
            public void onError(String msg) {
                // Shows the server message and hides the progress from doUpdateInfo. No toggle
                // view is updated on this path.
                super.onError(msg);
                ToastMaster.toast(msg);
                hideProgress();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.genealogy_data_fragment;
    }

    /**
     * Reacts only to RESULT_OK, so a cancelled editor changes nothing. The edits themselves were
     * saved by the screens that were opened, so this method only posts refresh events.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_SET_USER_INFO == requestCode) {
                EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
                EventBus.getDefault().post(new GenealogyTreeChangeEvent());
            } else if (REQUEST_CODE_SET_CALL == requestCode && data != null) {
                EventBus.getDefault().post(new GenealogyTreeChangeEvent());
                String call = data.getStringExtra("return_data");
                tvCall.setText(call);
            } else if (REQUEST_CODE_SET_TRANSFER == requestCode) {
                //转让拥有者
                EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
                EventBus.getDefault().post(new GenealogyTreeChangeEvent());
            }
        }
    }
}
