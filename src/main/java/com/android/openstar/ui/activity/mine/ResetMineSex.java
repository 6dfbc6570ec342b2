/*
 * Lets the user change the sex stored on the server, showing the current choice from local user
 * info with one of two marker images. Tapping an option sends "1" or "2" to doUpdateSex at once,
 * along with the stored token and member id. After success it sets RESULT_OK and finishes, so
 * callers that opened it with a request code can react. After an error the screen stays open and
 * unchanged.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ResetMineSex extends BaseActivity {

    private ImageView ivBoy;
    private ImageView ivGrit;
    private LinearLayout boy;
    private LinearLayout girls;

    @Override
    protected int getContentView() {
        return R.layout.reset_mine_sex;
    }

    /**
     * Use this overload when the caller needs a result; RESULT_OK comes back only after the server
     * call succeeds.
     */
    public static void show(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ResetMineSex.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The caller receives no result here, even though success still calls setResult.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ResetMineSex.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBoy = (ImageView) findViewById(R.id.boy_image);
        ivGrit = (ImageView) findViewById(R.id.girt_image);
        boy = (LinearLayout) findViewById(R.id.boy);
        girls = (LinearLayout) findViewById(R.id.girt);
        UserInfo userInfo = getLocalUserInfo();
        String sex = userInfo.getSex();
        // "1" shows the boy marker. Any other value, including null, since equals is called on the
        // literal, shows the girl marker.
        if ("1".equals(sex)) {
            ivGrit.setVisibility(View.GONE);
            ivBoy.setVisibility(View.VISIBLE);
        } else {
            ivGrit.setVisibility(View.VISIBLE);
            ivBoy.setVisibility(View.GONE);
        }
        tvTitle.setText("性别");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(mClick);
        boy.setOnClickListener(mClick);
        girls.setOnClickListener(mClick);
    }

    /**
     * A tap sends the request right away without first moving the marker; the screen closes on
     * success, so no local update is made.
     */
    public View.OnClickListener mClick = (View view) -> {
        switch (view.getId()) {
            case R.id.boy:
                doChangeUserInfo("1");
                break;
            case R.id.girt:
                doChangeUserInfo("2");
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
        }
    };

    private void doChangeUserInfo(String sex) {

        // The progress shown here is hidden in both callbacks.
        showProgress("提交中...");

        String token = PrefUtils.getAccessToken();
        String memberId = PrefUtils.getMemberId();

        ServiceClient.getService()
                .doUpdateSex(token, memberId, sex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        hideProgress();
                        ToastMaster.toast("修改成功");
                        // setResult comes before finish so that the result is delivered to the
                        // caller.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        // After MyObserver's own handling, the message is toasted and the screen
                        // stays open, so the user can tap an option again.
                        super.onError(message);
                        ToastMaster.toast(message);
                        hideProgress();
                    }
                });
    }

}
