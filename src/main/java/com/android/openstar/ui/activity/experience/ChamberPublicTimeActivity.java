/*
 * Sets the password and opening date of a chamber, then saves both with one server call. The
 * launching Intent says whether this is a reset, and it can carry an existing opening date used to
 * prefill the year, month and day fields. Saving checks the password and date fields. In reset
 * mode it can skip either group, so only one of them needs to be filled. On success it posts an
 * ExperienceChangeEvent on the default EventBus before closing, so other screens can react.
 */
package com.android.openstar.ui.activity.experience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.event.ExperienceChangeEvent;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.DateTimeUtils;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.StringCheck;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ChamberPublicTimeActivity extends BaseActivity {

    private EditText etFirstPassword, etComfitPassword;

    private EditText etYear, etMount, etDay;

    private static final String KEY_IS_RESET = "key_is_reset";
    private static final String KEY_MEMBER_ID = "key_member_id";
    private static final String KEY_OWNER_ID = "key_owner_id";
    private static final String KEY_PUBLIC_TIME = "key_public_time";
    private boolean mIsReset;
    private String memberId;
    private String ownerId;
    private String publicTime;

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_public_time;
    }

    public static void show(Activity activity, boolean isReset, String memberId
            , String ownerId, String publicTime) {
        Intent intent = new Intent();
        intent.setClass(activity, ChamberPublicTimeActivity.class);
        intent.putExtra(KEY_IS_RESET, isReset);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        intent.putExtra(KEY_OWNER_ID, ownerId);
        // A null publicTime is stored as an empty string, so initData always reads a string that
        // TextUtils.isEmpty can test.
        intent.putExtra(KEY_PUBLIC_TIME, publicTime == null ? "" : publicTime);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        mIsReset = getIntent().getBooleanExtra(KEY_IS_RESET, false);
        memberId = getIntent().getStringExtra(KEY_MEMBER_ID);
        ownerId = getIntent().getStringExtra(KEY_OWNER_ID);
        publicTime = getIntent().getStringExtra(KEY_PUBLIC_TIME);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        etFirstPassword = ((EditText) findViewById(R.id.first_password));
        etComfitPassword = ((EditText) findViewById(R.id.comfit_password));
        etYear = ((EditText) findViewById(R.id.et_year));
        etMount = ((EditText) findViewById(R.id.et_mount));
        etDay = ((EditText) findViewById(R.id.et_day));


        // The date string is split on "-" and the first three parts are used as year, month and
        // day, so both publicTime and getEnDate must produce at least three dash-separated parts
        // with a numeric year first.
        String date = DateTimeUtils.getEnDate();
        if (!TextUtils.isEmpty(publicTime)) {
            date = publicTime;
        }
        String[] dates = date.split("-");

        // With no stored opening date, the year field is prefilled 50 years after the year from
        // getEnDate, while month and day are copied unchanged. A stored publicTime is shown
        // exactly as it is.
        int year = Integer.parseInt(dates[0]) + 50;
        if (!TextUtils.isEmpty(publicTime)) {
            year = Integer.parseInt(dates[0]);
        }

        etYear.setText(String.valueOf(year));
        etMount.setText(dates[1]);
        etDay.setText(dates[2]);
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView actionView = (TextView) findViewById(R.id.tv_toolbar_action);

        ivBack.setOnClickListener(mClick);
        actionView.setOnClickListener(mClick);

        titleView.setText("设置密室");
        actionView.setText("保存");

        titleView.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.VISIBLE);
    }

    /**
     * Routes the back arrow to onBackPressed and the toolbar "save" action to doSetChamber.
     */
    public View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_toolbar_back) {
                onBackPressed();
            } else if (id == R.id.tv_toolbar_action) {
                doSetChamber();
            }
        }
    };

    private void doSetChamber() {
        String firstPassword = etFirstPassword.getText().toString();
        String comfitPassword = etComfitPassword.getText().toString();
        String year = etYear.getText().toString();
        String mount = etMount.getText().toString();
        String day = etDay.getText().toString();

        // When resetting, an empty password skips the password checks and
        // a password with an empty date skips the date checks
        boolean doPassword = (mIsReset && TextUtils.isEmpty(firstPassword)) ? false : true;
        // doTime is false only in reset mode with a password entered and all three date fields
        // empty. With an empty password and empty dates in reset mode, doTime stays true, so at
        // least one group is always checked.
        boolean doTime = (mIsReset && !TextUtils.isEmpty(firstPassword) &&
                TextUtils.isEmpty(year) && TextUtils.isEmpty(mount) &&
                TextUtils.isEmpty(day)) ? false : true;

        if (doPassword && TextUtils.isEmpty(firstPassword)) {
            ToastMaster.toast("请输入密室密码");
            return;
        }
        if (doPassword && !StringCheck.isCode(firstPassword)) {
            ToastMaster.toast("密码必须为6位纯数字");
            return;
        }
        if (doPassword && !firstPassword.equals(comfitPassword)) {
            ToastMaster.toast("两次输入的密码不一致");
            return;
        }
        if (doTime && TextUtils.isEmpty(year)) {
            ToastMaster.toast("请输入公开年份");
            return;
        }
        // Accepts years 1900 to 2099 inclusive. The month and day checks below use 1 to 12 and 1
        // to 31 and do not check the day against the chosen month.
        if (doTime && (Integer.parseInt(year) < 1900 || Integer.parseInt(year) > 2099)) {
            ToastMaster.toast("请输入年份格式不正确");
            return;
        }
        if (doTime && TextUtils.isEmpty(mount)) {
            ToastMaster.toast("请输入公开月份");
            return;
        }
        if (doTime && (Integer.parseInt(mount) < 1 || Integer.parseInt(mount) > 12)) {
            ToastMaster.toast("请输入月份格式不正确");
            return;
        }
        if (doTime && TextUtils.isEmpty(day)) {
            ToastMaster.toast("请输入公开日期");
            return;
        }
        if (doTime && (Integer.parseInt(day) < 1 || Integer.parseInt(day) > 31)) {
            ToastMaster.toast("请输入日期格式不正确");
            return;
        }


        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();
        String enddate;
        // A date is built only when all three fields have text, and parts are joined exactly as
        // typed, so a month entered as "3" is sent as "3", not "03". Otherwise an empty string is
        // sent, which is the case when a reset skips the date.
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(mount) && !TextUtils.isEmpty(day)) {
            enddate = year + "-" + mount + "-" + day + " 00:00:00";
        } else {
            enddate = "";
        }
        // The password is sent as typed, so an empty password goes out when a reset skipped the
        // password checks.
        ServiceClient.getService().setChamber(accessToken,
                firstPassword, enddate, memberId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        ToastMaster.toast("保存成功");
                        // Posts the change event before finish(), so subscribers learn of the new
                        // chamber settings even though this screen is closing.
                        EventBus.getDefault().post(new ExperienceChangeEvent(0));
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

}
