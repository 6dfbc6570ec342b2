/*
 * Shows a read-only profile of another member, chosen by a family id passed through the launching
 * Intent. initData reads that id and requests camera, audio and storage or media permissions.
 * initView binds the views and then calls getUserInfo, so the id must already be set when initView
 * runs. getUserInfo fetches the profile on an io thread, then formats age, address and the list
 * fields and fills the text views and avatar on the main thread. Tapping the avatar row opens a
 * photo preview of avatarUrl, which stays null until a fetch succeeds.
 */
package com.android.openstar.ui.activity.openstar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.GlideApp;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.ccr.achenglibrary.photopicker.activity.CCRPhotoPreviewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class OthersDataActivity extends BaseActivity {

    /**
     * Intent extra key used by both show and initData; if the two disagree, mFamilyId comes back
     * null.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private TextView realName;
    private TextView nickName;
    private TextView openId;
    private TextView sex;
    private TextView age;
    private TextView interest;
    private TextView jobs;
    private TextView address;
    private TextView tags;
    private TextView signature;
    private TextView abstractx;
    private String mFamilyId;

    private LinearLayout llAvatar;
    private CircleImageView civHead;
    /**
     * Set by the fetch callback so the avatar click handler can pass it to the preview; null
     * before the first successful load.
     */
    private String avatarUrl;
    /**
     * Directory under the external storage root, handed to the photo preview together with
     * avatarUrl.
     */
    File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/kaixin/开星");

    /**
     * Launch helper for other screens: packs familyId into the Intent so initData can read it
     * back.
     */
    public static void show(Context context, String familyId) {
        Intent intent = new Intent();
        intent.setClass(context, OthersDataActivity.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_otrhers_data;
    }

    @Override
    protected void initData() {
        super.initData();
        mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        // The list depends on the API level: from TIRAMISU on, the split READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO permissions are requested, and older versions get READ_EXTERNAL_STORAGE
        // instead.
        ArrayList<String> permissionOpen = new ArrayList<>();
        permissionOpen.add(Manifest.permission.CAMERA);
        permissionOpen.add(Manifest.permission.RECORD_AUDIO);
        permissionOpen.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionOpen.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissionOpen.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissionOpen.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Both result callbacks are empty, so loading the profile goes ahead whether or not the
        // permissions are granted.
        PermissionsHelper.requestPermissions(this,
                permissionOpen,
                new StringBuffer()
                        .append(getString(R.string.str_camera_description))
                        .toString(),
                new PermissionsHelper.OnPermissionsResult() {
                    @Override
                    public void allPermissionGranted() {

                    }

                    @Override
                    public void cancelToSettings() {

                    }
                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        realName = (TextView) findViewById(R.id.tv_realname);
        nickName = (TextView) findViewById(R.id.tv_nickname);
        openId = (TextView) findViewById(R.id.tv_openstarid);
        sex = (TextView) findViewById(R.id.tv_sex);
        age = (TextView) findViewById(R.id.tv_age);
        jobs = (TextView) findViewById(R.id.tv_jobs);
        interest = (TextView) findViewById(R.id.tv_interest);
        address = (TextView) findViewById(R.id.tv_address);
        tags = (TextView) findViewById(R.id.tv_tags);
        signature = (TextView) findViewById(R.id.tv_signature);
        abstractx = (TextView) findViewById(R.id.tv_abstract);

        llAvatar = (LinearLayout) findViewById(R.id.ll_avatar);
        civHead = (CircleImageView) findViewById(R.id.iv_datahead);
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        tvToolbarTitle.setText("个人资料");
        tvToolbarTitle.setVisibility(View.VISIBLE);

        ivToolbarBack.setOnClickListener(mClick);
        llAvatar.setOnClickListener(mClick);

        // The load starts only after every view field is assigned, because the success callback
        // writes into them.
        getUserInfo();
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // One listener serves both the back arrow and the avatar row, and it dispatches on the
            // view id.
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.ll_avatar:
                    // If the row is tapped before getUserInfo succeeds, avatarUrl is still null,
                    // and that null is what the preview receives.
                    startActivity(CCRPhotoPreviewActivity.newIntent(OthersDataActivity.this, downloadDir, avatarUrl, true, false, false));
                    // Passing 0 as the exit animation leaves the outgoing screen without a
                    // transition.
                    overridePendingTransition(R.anim.a5, 0);
                    break;
            }
        }
    };

    private void getUserInfo() {
        showProgress("加载中...");
        // The stored access token authorises the request, and mFamilyId selects whose profile is
        // returned.
        String accessToken = PrefUtils.getAccessToken();
        // subscribeOn moves the request to an io thread, and observeOn brings the result back to
        // the main thread, where the views may be touched.
        ServiceClient.getService().getUserInfo(accessToken, mFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<UserInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<UserInfo> result) {
                        UserInfo userInfo = result.getData();
                        // A successful response without data is routed into onError, so the same
                        // toast and progress cleanup run as for a failed request.
                        if (userInfo != null) {

                            avatarUrl = userInfo.getAvatar();
                            String id = "ID:" + userInfo.getCode();
                            String realName = userInfo.getRealname();
                            String nickName = userInfo.getNickname();
                            // Only the exact string "1" maps to the male label; any other value,
                            // including null, shows the female label.
                            boolean isMan = "1".equals(userInfo.getSex());
                            String birthday = userInfo.getBirthday();
                            String sAge;
                            // A missing or unparseable birthday gives null here, and the age view
                            // then shows a fixed text instead of a number. Otherwise the age is
                            // the year count DateTimeUtils computes between today and the
                            // birthday.
                            Date date = DateTimeUtils.StringToDateIgnoreTime(birthday);
                            if (date == null) {
                                sAge = "保密";
                            } else {
                                int dAge = DateTimeUtils.getNumberOfYear(new Date(), date);
                                sAge = String.valueOf(dAge);
                            }

                            String province = userInfo.getProvince();
                            String city = userInfo.getCity();
                            String area = userInfo.getArea();
                            // The address is blank whenever the province is empty; otherwise the
                            // three parts are joined with dashes. For example, province "A", city
                            // "B" and area "C" give "A-B-C".
                            String sAddress = TextUtils.isEmpty(province) ? "" : province + "-" + city + "-" + area;

                            String sJobs = userInfo.jobListToString();
                            String sInterest = userInfo.interestListToString();
                            String sTags = userInfo.tagListToString();

                            String sSignature = userInfo.getSignature();
                            String sAbstract = userInfo.getAbstractx();

                            GlideApp.with(OthersDataActivity.this)
                                    .load(avatarUrl)
                                    .placeholder(R.drawable.tagcloudiv)
                                    .error(R.drawable.tagcloudiv)
                                    .dontAnimate()
                                    .centerCrop()
                                    .into(civHead);

                            openId.setText(id);
                            // The local strings above shadow the realName and nickName fields, so
                            // the fields have to be reached through OthersDataActivity.this.
                            OthersDataActivity.this.realName.setText(realName);
                            OthersDataActivity.this.nickName.setText(nickName);
                            sex.setText(isMan ? "男" : "女");
                            age.setText(sAge);
                            address.setText(sAddress);
                            jobs.setText(sJobs);
                            interest.setText(sInterest);
                            tags.setText(sTags);
                            signature.setText(sSignature);
                            abstractx.setText(sAbstract);

                            // Progress is hidden here on success and in onError on every other
                            // path. The return keeps the null-data onError call below from running
                            // after a success.
                            hideProgress();
                            return;
                        }
                        onError("UserInfo is null");
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // The base observer's handling runs first. The toast then shows the
                        // message, whether it came from the network layer or from the null-data
                        // check above.
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

}
