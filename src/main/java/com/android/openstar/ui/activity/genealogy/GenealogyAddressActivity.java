/*
 * Lets the user choose a province, city and area and type a street address, then hands all of them
 * back to the screen that launched it. Values passed in the launch intent prefill the fields.
 * Tapping the address row parses a bundled region JSON on a background thread into three
 * index-aligned nested lists and shows a three-column picker whose choice rewrites the fields.
 * Saving copies the five values into the launch intent and finishes with result code -1.
 */
package com.android.openstar.ui.activity.genealogy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.JsonBean;
import com.android.openstar.utils.GetJsonDataUtil;
import com.android.openstar.utils.ThreadPoolUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GenealogyAddressActivity extends BaseActivity {

    /**
     * Parallel lists: index i in each belongs to the same province, and mAreaList.get(i).get(j)
     * holds the areas of city mCityList.get(i).get(j); all stay null until the first load.
     */
    private List<String> mProvinceList;
    private List<List<String>> mCityList;
    private List<List<List<String>>> mAreaList;
    /**
     * The "" defaults are replaced in initToolbar by getStringExtra, which yields null for any
     * missing extra, so these can be null until the picker sets them.
     */
    private String mProvince = "";
    private String mCity = "";
    private String mArea = "";
    private String address = "";
    private String pca = "";
    private TextView contentText;
    private EditText detailText;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
    }

    private void initToolbar() {
        ImageView backView = findViewById(R.id.iv_toolbar_back);
        TextView titleView = findViewById(R.id.tv_toolbar_title);
        TextView actionView = findViewById(R.id.tv_toolbar_action);
        detailText = findViewById(R.id.address_edit);
        contentText = findViewById(R.id.address_text);
        pca = getIntent().getStringExtra("pca");
        mProvince = getIntent().getStringExtra("province");
        mCity = getIntent().getStringExtra("city");
        mArea = getIntent().getStringExtra("area");
        // Shows the incoming joined region text as is; pca above keeps the same value, so saving
        // without reopening the picker returns it unchanged.
        contentText.setText(getIntent().getStringExtra("pca"));
        detailText.setText(getIntent().getStringExtra("address"));
        titleView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(mClick);
        titleView.setText("出生地");
        actionView.setText("保存");
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(mClick);
        findViewById(R.id.address_layout).setOnClickListener(mClick);
    }

    private void initJsonData() {
        showProgress("加载中...");
        // The lists are assigned on the worker thread and only read on the UI thread after
        // runOnUiThread posts the picker.
        ThreadPoolUtils.getInstache().singleExecute(() -> {
            //自定义工具类
            String JsonData = new GetJsonDataUtil().getJson(this, "province.json");
            ArrayList<JsonBean> options1Items = new GsonBuilder().create().fromJson(JsonData, new TypeToken<ArrayList<JsonBean>>() {
            }.getType());
            mProvinceList = new ArrayList<>();
            mCityList = new ArrayList<>();
            mAreaList = new ArrayList<>();
            for (JsonBean data : options1Items) {
                mProvinceList.add(data.getName());
                List<String> son1List = new ArrayList<>();
                List<List<String>> son2List = new ArrayList<>();
                // For a province with cities A and B, son1List becomes [A, B] and son2List gets
                // one area list per city at the same index.
                for (JsonBean.CityBean son : data.getCityList()) {
                    son1List.add(son.getName());
                    List<String> son2 = son.getArea();
                    // A city with no areas gets a single "" entry so the third column always has
                    // index 0 to select; the joined text then ends in a dash, such as "P-C-".
                    if (son2 == null || son2.isEmpty()) {
                        son2 = new ArrayList<>();
                        son2.add("");
                    }
                    son2List.add(son2);
                }
                mCityList.add(son1List);
                mAreaList.add(son2List);
            }

            // The picker is a view, so it is built and shown on the UI thread, and the progress
            // dialog closes only once it is up.
            runOnUiThread(() -> {
                showPickerView();
                hideProgress();
            });
        });
    }

    private void showPickerView() {
        // The three option indices address the parallel lists in order: options1 picks the
        // province, options2 a city within it, and options3 an area within that city.
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            mProvince = mProvinceList.get(options1);
            mCity = mCityList.get(options1).get(options2);
            mArea = mAreaList.get(options1).get(options2).get(options3);
            String text = mProvince + "-" + mCity + "-" + mArea;
            pca = mProvince + "-" + mCity + "-" + mArea;
            contentText.setText(text);
        })
                .setCancelText("取消")
                .setSubmitText("确认")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pickerView.setPicker(mProvinceList, mCityList, mAreaList);
        pickerView.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_address;
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                // The selected values are written into the intent that started this screen and
                // returned with it; -1 equals RESULT_OK.
                case R.id.tv_toolbar_action:
                    address = detailText.getText().toString();
                    Intent intent = getIntent();
                    intent.putExtra("province", mProvince);
                    intent.putExtra("city", mCity);
                    intent.putExtra("area", mArea);
                    intent.putExtra("address", address);
                    intent.putExtra("pca", pca);
                    setResult(-1, intent);
                    finish();
                    break;
                case R.id.address_layout:
                    // Already-parsed lists are reused; the JSON is parsed again only while the
                    // province list is null or empty.
                    if (mProvinceList != null && !mProvinceList.isEmpty()) {
                        showPickerView();
                    } else {
                        initJsonData();
                    }
                    break;
            }
        }
    };

}
