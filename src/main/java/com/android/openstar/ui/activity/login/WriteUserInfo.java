/*
 * Collects a new user's name, birthday, gender and province/city/district, sends them to the
 * server, then opens MainActivity and closes this screen. The date picker and gender picker are
 * built in initView, and getCardData fills the same cardItem list that the gender picker was
 * given. The address picker is built only when needed: the first tap on the address field parses
 * province.json on a worker thread into three parallel lists and then shows the picker on the UI
 * thread, and later taps reuse those lists. Picker callbacks write birthday, mProvince, mCity and
 * mArea, and saveUser reads them. Tapping skip also opens MainActivity and finishes, without
 * saving.
 */
package com.android.openstar.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.CardBean;
import com.android.openstar.model.JsonBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.openstar.MainActivity;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GetJsonDataUtil;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ThreadPoolUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.customizeview.DatePickerDialog;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WriteUserInfo extends BaseActivity {

    private EditText etUsername;
    private ImageView ivToolbarBack;
    private TextView tvJump;
    private TextView tvConfirm;
    private TextView tvBirthday;
    private TextView tvGender, tvAddress;
    /**
     * Raw date string from the date picker. It stays null until a date is picked, and saveUser
     * sends whatever value it holds.
     */
    private String birthday;
    private DatePickerDialog pvTime;
    private OptionsPickerView<CardBean> pvCustomOptions;
    private ArrayList<CardBean> cardItem = new ArrayList<>();
    /**
     * Parallel to mProvinceList and mCityList: entry [i][j] holds the districts of city j in
     * province i. All three lists are null until initJsonData has run.
     */
    private List<List<List<String>>> mAreaList;
    private List<List<String>> mCityList;
    private List<String> mProvinceList;
    /**
     * These start empty and are set only by the address picker, so saving without picking an
     * address sends three empty strings.
     */
    private String mProvince = "", mCity = "", mArea = "";

    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, WriteUserInfo.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        //性别选择
        getCardData();

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_write_user_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initPtTime();
        initCustomOptionPicker();
        etUsername = (EditText) findViewById(R.id.et_user_name);
        tvBirthday = (TextView) findViewById(R.id.et_user_birthday);
        tvAddress = (TextView) findViewById(R.id.et_user_address);
        tvGender = (TextView) findViewById(R.id.et_user_gender);
        tvConfirm = (TextView) findViewById(R.id.tv_user_confirm);
        tvJump = (TextView) findViewById(R.id.tv_user_jump);
        ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivToolbarBack.setOnClickListener(mClick);
        tvConfirm.setOnClickListener(mClick);
        tvJump.setOnClickListener(mClick);
        tvBirthday.setOnClickListener(mClick);
        tvAddress.setOnClickListener(mClick);
        tvGender.setOnClickListener(mClick);
    }

    /**
     * 此方法解析是在子线程中进行的
     */
    private void initJsonData() {
        // The progress dialog is shown here on the UI thread and hidden only after the picker has
        // been shown in the runOnUiThread block below.
        showProgress("加载中...");
        ThreadPoolUtils.getInstache().singleExecute(new Runnable() {
            @Override
            public void run() {
                String jsonData = new GetJsonDataUtil().getJson(WriteUserInfo.this, "province.json");
                ArrayList<JsonBean> jsonBean = (ArrayList<JsonBean>) new GsonBuilder().create().fromJson(jsonData, new TypeToken<ArrayList<JsonBean>>() {
                }.getType());

                /**
                 * 添加省份数据
                 */
                mProvinceList = new ArrayList<>();
                // The three lists are replaced as a whole on the worker thread and are read on the
                // UI thread only after runOnUiThread is posted.
                mCityList = new ArrayList<>();
                mAreaList = new ArrayList<>();
                for (JsonBean jsonBean1 : jsonBean) {
                    //添加省份数据
                    mProvinceList.add(jsonBean1.getName());
                    ArrayList<String> chilrenCityList = new ArrayList<>();
                    ArrayList<List<String>> chilrenAreaList = new ArrayList<>();
                    /**
                     * 添加地级市数据
                     */
                    for (JsonBean.CityBean cityBean : jsonBean1.getCityList()) {
                        //添加城市数据
                        chilrenCityList.add(cityBean.getName());
                        List<String> area = cityBean.getArea();
                        //添加区县数据
                        if (area == null || area.isEmpty()) {//一个市没有区县，防止空指针，list加入一个""，城市联动效果跟项目需求定。
                            area = new ArrayList<>();
                            area.add("");
                        }
                        // Each city adds exactly one district list, so index j in chilrenAreaList
                        // always matches index j in chilrenCityList.
                        chilrenAreaList.add(area);
                    }
                    mCityList.add(chilrenCityList);
                    mAreaList.add(chilrenAreaList);
                }
                // The picker and the progress dialog touch views, so they must run on the main
                // thread, not on the pool thread.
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

    /**
     * 初始化时间选择（入会、生日）
     */
    private void initPtTime() {
        pvTime = new DatePickerDialog(this);
        pvTime.setAdShow(false);
        // The raw date string is kept for sending and for reopening the dialog, while the text
        // view shows the form returned by DateTimeUtils.displayAdDate.
        pvTime.setListener(date -> {
            birthday = date;
            tvBirthday.setText(DateTimeUtils.displayAdDate(date));
        });
    }

    /**
     * Builds a single-column picker over cardItem, with a custom layout whose own finish and
     * cancel buttons drive the picker.
     */
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局

        pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = cardItem.get(options1).getPickerViewText();
                // Only the label is shown. saveUser works out the numeric gender again from this
                // text.
                tvGender.setText(tx);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData passes the current wheel positions to onOptionsSelect
                                // before the picker is dismissed. Cancel only dismisses, so
                                // tvGender keeps its old value.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        pvCustomOptions.setPicker(cardItem);//添加数据源
    }

    /**
     * 三级联动
     */
    private void showPickerView() {// 弹出选择器

        // A new picker is built on every call, using the lists already parsed.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mProvince = mProvinceList.get(options1);
                mCity = mCityList.get(options1).get(options2);
                // Cities with no districts were padded with a single "" entry, so this lookup
                // still finds an element. For example, a city without districts gives an address
                // such as "P-C-".
                mArea = mAreaList.get(options1).get(options2).get(options3);

                String address = mProvince + "-" + mCity + "-" + mArea;
                tvAddress.setText(address);
            }
        })
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)//设置滚轮文字大小
                .build();
        pvOptions.setPicker(mProvinceList, mCityList, mAreaList);//三级选择器
        pvOptions.show();
    }

    private void saveUser() {
        showProgress("提交中...");
        // The text must equal "男" to give 1; every other value gives 2, including when no gender
        // has been picked yet.
        int gender = tvGender.getText().equals("男") ? 1 : 2;
        String username = etUsername.getText().toString();
        String accessToken = PrefUtils.getAccessToken();
        // The request runs on the io scheduler, and the observer callbacks run on the main thread,
        // so they can update the UI and finish the activity.
        ServiceClient.getService().changeBasicInfo(username, birthday, mProvince, mCity, mArea, gender, null, null, null, 1, accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        // Only the real name is copied into the locally stored user info. The
                        // birthday, address and gender sent to the server are not stored locally.
                        UserInfo userInfo = getLocalUserInfo();
                        userInfo.setRealname(username);
                        updateLocalUserInfo(userInfo);
                        ToastMaster.toast("保存成功");
                        hideProgress();
                        MainActivity.show(WriteUserInfo.this);
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        super.onError(errMsg);
                        // On failure the screen stays open with all entered values kept, so the
                        // user can tap confirm again.
                        ToastMaster.toast(errMsg);
                        hideProgress();
                    }
                });
    }

    private void getCardData() {
        //选项1
        cardItem.add(new CardBean(1, "男"));
        cardItem.add(new CardBean(2, "女"));

        // Any card number longer than six characters is cut to its first six characters plus
        // "...". For example, a nine-character value becomes 6 + 3 characters.
        for (int i = 0; i < cardItem.size(); i++) {//遍历
            if (cardItem.get(i).getCardNo().length() > 6) {
                String cardNo = cardItem.get(i).getCardNo().substring(0, 6) + "...";
                cardItem.get(i).setCardNo(cardNo);
            }
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_user_confirm:
                    saveUser();
                    break;
                case R.id.tv_user_jump:
                    //跳转到main
                    MainActivity.show(WriteUserInfo.this);
                    finish();
                    break;
                case R.id.et_user_birthday:
                    //生日选择器
                    if (tvBirthday.getText() != null) {
                        pvTime.setDate(birthday, "yyyy-MM-dd");
                    }
                    pvTime.show();
                    break;
                case R.id.et_user_address:
                    //地区三级联动
                    if (mProvinceList == null || mProvinceList.isEmpty()) {
                        initJsonData();
                    } else {
                        showPickerView();
                    }
                    break;
                case R.id.et_user_gender:
                    //性别选择
                    pvCustomOptions.show();
                    break;
                default:
                    break;
            }
        }
    };

}
