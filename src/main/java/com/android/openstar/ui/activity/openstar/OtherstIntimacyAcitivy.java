/*
 * Shows the intimacy value between the logged-in member and another member, with the two members'
 * details side by side. initData reads the other member's family id from the Intent. initView sets
 * up the toolbar, binds eleven text views and then calls getIntimacyInfo, so initData has to have
 * run first. getIntimacyInfo sends both ids with the access token and receives one object that
 * holds the value and two member records. It formats each member's name, region, tags, age and
 * constellation into the matching "current" or "target" views on the main thread.
 */
package com.android.openstar.ui.activity.openstar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.IntimacyInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class OtherstIntimacyAcitivy extends BaseActivity {
    /**
     * Extra key written by show and read in initData; the two must agree.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private TextView tvIntimacy;
    private TextView tvCurrentName;
    private TextView tvCurrentAddress;
    private TextView tvCurrentAge;
    private TextView tvCurrentTag;
    private TextView tvCurrentConstellation;
    private TextView tvTargetName;
    private TextView tvTargetAddress;
    private TextView tvTargetAge;
    private TextView tvTargetTag;
    private TextView tvTargetConstellation;
    /**
     * The other member's family id, taken from the Intent and sent as the second member id of the
     * request.
     */
    private String mFamilyId;

    /**
     * Launch helper: other screens pass the target member's family id, which initData reads back.
     */
    public static void show(Context context, String familyId) {
        Intent intent = new Intent();
        intent.setClass(context, OtherstIntimacyAcitivy.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();
        tvIntimacy = (TextView) findViewById(R.id.tv_cohetion_persent_detail);
        tvCurrentName = (TextView) findViewById(R.id.tv_cohetion_current_name);
        tvCurrentAddress = (TextView) findViewById(R.id.tv_cohetion_current_address);
        tvCurrentAge = (TextView) findViewById(R.id.tv_cohetion_current_age);
        tvCurrentTag = (TextView) findViewById(R.id.tv_cohetion_current_tag);
        tvCurrentConstellation = (TextView) findViewById(R.id.tv_cohetion_current_constellation);

        tvTargetName = (TextView) findViewById(R.id.tv_cohetion_target_name);
        tvTargetAddress = (TextView) findViewById(R.id.tv_cohetion_target_address);
        tvTargetAge = (TextView) findViewById(R.id.tv_cohetion_target_age);
        tvTargetTag = (TextView) findViewById(R.id.tv_cohetion_target_tag);
        tvTargetConstellation = (TextView) findViewById(R.id.tv_cohetion_target_constellation);
        getIntimacyInfo();
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_others_cohesion;
    }

    private void initToolbar() {
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        // The back arrow goes through onBackPressed, so it follows the same path as the system
        // back key.
        ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvToolbarTitle.setText("亲密度");
    }

    private void getIntimacyInfo() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        // The logged-in member's id comes from preferences and is sent before mFamilyId. The
        // response's member_info1 fills the current views, and member_info2 fills the target
        // views.
        String familyId = PrefUtils.getMemberId();

        ServiceClient.getService().getIntimacyInfo(accessToken, familyId, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<IntimacyInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<IntimacyInfo> result) {
                        IntimacyInfo intimacyInfo = result.getData();
                        // Missing data is sent to onError, so the same toast and progress cleanup
                        // run as for a failed request.
                        if (intimacyInfo != null) {
                            String sIntimacy = intimacyInfo.getValue();
                            FamilyInfo currentFamilyInfo = intimacyInfo.getMember_info1();
                            String sCurrentName = currentFamilyInfo.getRealname();
                            String sCurrAddr;
                            String proAdd = currentFamilyInfo.getProvince();
                            String cityAddr = currentFamilyInfo.getCity();
                            String areaAdd = currentFamilyInfo.getArea();
                            // Each line carries a fixed label prefix. The region part is empty
                            // when the province is empty; otherwise it is dash-joined, so "A", "B"
                            // and "C" give the label followed by "A-B-C".
                            sCurrAddr = "地区:" + (TextUtils.isEmpty(proAdd) ? "" : proAdd + "-" + cityAddr + "-" + areaAdd);
                            // Empty or null tags leave just the label, and the constellation line
                            // below follows the same rule.
                            String sCurrTag = "标签:" + (TextUtils.isEmpty(currentFamilyInfo.getTags()) ? "" : currentFamilyInfo.getTags());
                            String sCurrAge;
                            Date birthday = DateTimeUtils.StringToDateIgnoreTime(currentFamilyInfo.getBirthday());
                            // A missing or unparseable birthday shows age 0 here, not a
                            // placeholder text.
                            int numberOfYear = birthday == null ? 0 : DateTimeUtils.getNumberOfYear(new Date(), birthday);
                            sCurrAge = "年龄:" + numberOfYear;
                            String sCurrCons = "星座:" + (TextUtils.isEmpty(currentFamilyInfo.getConstellation()) ? "" : currentFamilyInfo.getConstellation());


                            // The second member record is formatted by the same rules as the first
                            // and goes into the target views.
                            FamilyInfo targetFamilyInfo = intimacyInfo.getMember_info2();
                            String sTargetName = targetFamilyInfo.getRealname();

                            String sTagAddr;
                            String proTagAdd = targetFamilyInfo.getProvince();
                            String cityTagAdd = targetFamilyInfo.getCity();
                            String areaTagAdd = targetFamilyInfo.getArea();
                            sTagAddr = "地区:" + (TextUtils.isEmpty(proTagAdd) ? "" : proTagAdd + "-" + cityTagAdd + "-" + areaTagAdd);
                            String sCurTag = "标签:" + (TextUtils.isEmpty(targetFamilyInfo.getTags()) ? "" : targetFamilyInfo.getTags());
                            String sCurAge;
                            Date targetBirthDay = DateTimeUtils.StringToDateIgnoreTime(targetFamilyInfo.getBirthday());
                            // Same fallback as for the current member: no parseable birthday gives
                            // 0.
                            int numberOfTarger = targetBirthDay == null ? 0 : DateTimeUtils.getNumberOfYear(new Date(), targetBirthDay);
                            sCurAge = "年龄:" + numberOfTarger;
                            String sTagConss = "星座:" + (TextUtils.isEmpty(targetFamilyInfo.getConstellation()) ? "" : targetFamilyInfo.getConstellation());

                            // The intimacy value is shown exactly as the service returned it, with
                            // no label or formatting.
                            tvIntimacy.setText(sIntimacy);
                            tvCurrentName.setText(sCurrentName);
                            tvCurrentAddress.setText(sCurrAddr);
                            tvCurrentTag.setText(sCurrTag);
                            tvCurrentAge.setText(sCurrAge);
                            tvCurrentConstellation.setText(sCurrCons);

                            tvTargetName.setText(sTargetName);
                            tvTargetAddress.setText(sTagAddr);
                            tvTargetTag.setText(sCurTag);
                            tvTargetAge.setText(sCurAge);
                            tvTargetConstellation.setText(sTagConss);

                            // Reached only after all eleven views are filled. The early return
                            // keeps the null-data onError call below from running after a success.
                            hideProgress();
                            return;
                        }
                        onError("IntimacyInfo is null");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Runs for request failures and for the null-data case alike: it shows the
                        // message and closes the progress dialog.
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }


}
