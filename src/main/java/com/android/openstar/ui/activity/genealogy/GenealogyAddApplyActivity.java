/*
 * Shows one family-member search result passed in by the caller and lets the user confirm it.
 * show() packs the FamilyInfo, family ID and type into the intent; initData reads them back and
 * initView fills in the read-only fields. For the "children" type a spouse row appears that opens
 * GenealogyAddChooseSpouse, and the name it returns is displayed. Pressing apply only returns
 * RESULT_OK to the caller, with no data attached.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.FamilyInfo;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class GenealogyAddApplyActivity extends BaseActivity {

    /**
     * Intent extra keys written by show() and read in initData.
     */
    private static final String KEY_SEARCH_RESULT = "key_search_result";
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_FAMILY_TYPE = "key_family_type";

    /**
     * Request code for the spouse picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_SPOUSE = 100;

    private CircleImageView ivAvatar;

    private String mFamilyId;
    private String mFamilyType;
    private FamilyInfo mFamilyInfo;

    private TextView tvNumber;
    private TextView tvSpouse;
    private RelativeLayout rlSpouse;

    private Switch mSexSwitch;

    private TextView tvName;
    private TextView tvJob;
    private TextView tvAddress;
    private TextView tvLive;
    private TextView tvApply;

    /**
     * One click handler shared by the back button, the spouse row and the apply button.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.rl_genealogy_spouse:
                    GenealogyAddChooseSpouse.show(GenealogyAddApplyActivity.this,
                            REQUEST_CODE_SELECT_SPOUSE, mFamilyId);
                    break;
                // Returns only the result code, so the caller has to rely on the data it passed in
                // itself.
                case R.id.bt_genealogy_add_search_aplly:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Started for a result so the caller can tell from requestCode and RESULT_OK that the user
     * applied.
     */
    public static void show(Activity activity, int requestCode, String familyId, String type, FamilyInfo familyInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, GenealogyAddApplyActivity.class);
        intent.putExtra(KEY_SEARCH_RESULT, familyInfo);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_FAMILY_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_add_search;
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        mFamilyType = getIntent().getStringExtra(KEY_FAMILY_TYPE);
        // FamilyInfo travels as a Parcelable; when it is absent this is null and initView leaves
        // every field empty.
        mFamilyInfo = getIntent().getParcelableExtra(KEY_SEARCH_RESULT);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        ivAvatar = findViewById(R.id.civ_genealogy_add_search_icon);

        tvNumber = findViewById(R.id.tv_genealogy_add_search_code);

        rlSpouse = findViewById(R.id.rl_genealogy_spouse);
        tvSpouse = findViewById(R.id.tv_genealogy_spouse);

        mSexSwitch = findViewById(R.id.switch_sex);
        tvName = findViewById(R.id.tv_genealogy_add_search_name);
        tvJob = findViewById(R.id.tv_genealogy_add_search_job);
        tvAddress = findViewById(R.id.tv_genealogy_add_search_address);
        tvLive = findViewById(R.id.tv_genealogy_add_search_live);
        tvApply = findViewById(R.id.bt_genealogy_add_search_aplly);

        // The spouse-row and apply listeners are attached only inside this block, so without a
        // FamilyInfo only the back button responds.
        if (mFamilyInfo != null) {
            String avatar = mFamilyInfo.getAvatar();
            String number = "开星号:" + mFamilyInfo.getCode();
            // Sex "2" leaves the switch unchecked; any other value, including null, checks it.
            boolean isGirl = "2".equals(mFamilyInfo.getSex());
            String name = mFamilyInfo.getDisplayName();
            String job = mFamilyInfo.getJob();
            String province = mFamilyInfo.getProvince();
            String city = mFamilyInfo.getCity();
            String town = mFamilyInfo.getArea();
            // Example: province "A", city "B", area "C" gives "A-B-C"; an empty province gives an
            // empty address whatever the city and area are.
            String address = TextUtils.isEmpty(province) ? "" : province + "-" + city + "-" + town;
            // Live "1" is shown as "是" and any other value as "否".
            boolean isLive = "1".equals(mFamilyInfo.getLive());
            boolean isChildren = "children".equals(mFamilyType);

            Glide.with(this).load(avatar).into(ivAvatar);
            tvNumber.setText(number);
            mSexSwitch.setChecked(!isGirl);
            tvName.setText(name);
            tvJob.setText(job);
            tvAddress.setText(address);
            tvLive.setText(isLive ? "是" : "否");

            // The spouse picker is reachable only when the family type is "children".
            rlSpouse.setVisibility(isChildren ? View.VISIBLE : View.GONE);
            rlSpouse.setOnClickListener(mClick);
            tvApply.setOnClickListener(mClick);
        }
    }

    private void initToolbar() {
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);

        ivBack.setOnClickListener(mClick);
        tvTitle.setText("搜索结果");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_SPOUSE:
                    if (data != null) {
                        // The key matches GenealogyAddChooseSpouse.RETURN_DATA, and the array is
                        // [spouseId, name]. Only the name at index 1 is shown, and arrays of any
                        // other length are ignored.
                        String[] result = data.getStringArrayExtra("return_data");
                        if (result != null) {
                            if (result.length == 2) {
                                tvSpouse.setText(result[1]);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
