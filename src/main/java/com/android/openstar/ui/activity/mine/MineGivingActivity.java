/*
 * Lets the user give 开星豆 to another member identified by a 开星号, after confirming and passing a
 * password check. On start, initView loads the account balance into mAccountInfo, which the "all"
 * shortcut and doGive later read. Tapping the member-code field opens a code-entry screen whose
 * result is looked up on the server to show the recipient's name and avatar. The give button opens
 * a confirm dialog, then the password screen; only a RESULT_OK under
 * BeanPasswordActivity.PASSWORD_REQUEST reaches doGive, which checks the inputs against the
 * balance before posting the gift and finishing.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.MemberAccountInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.familytree.FamilyBean;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 我的-开星-赠送开星豆
 */
public class MineGivingActivity extends BaseActivity {

    /**
     * Starts this screen as a plain activity with no extras; everything it needs is fetched after
     * launch.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MineGivingActivity.class);
        activity.startActivity(intent);
    }

    private EditText etMemberCode;
    private EditText etAmount;
    private TextView tvTotalAmount;
    private TextView tvWithdrawAll;
    private Button btnDoWithdraw;
    private FamilyBean bean;
    /**
     * Last balance data from getAccountInfo; stays null until that request succeeds, and both the
     * "all" shortcut and doGive refuse to act while it is null.
     */
    private MemberAccountInfo.DataBean mAccountInfo;

    // 被赠送人
    private View rlMember;
    private TextView tvMemberName;
    private ImageView ivMemberAvatar;

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_giving;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        etMemberCode = findViewById(R.id.et_member_code);
        etAmount = findViewById(R.id.et_amount);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        tvWithdrawAll = findViewById(R.id.tv_withdraw_all);
        btnDoWithdraw = findViewById(R.id.btn_do_withdraw);

        rlMember = findViewById(R.id.rl_member);
        tvMemberName = findViewById(R.id.tv_member_name);
        ivMemberAvatar = findViewById(R.id.im_member_avatar);

        etMemberCode.setOnClickListener(mClick);
        tvWithdrawAll.setOnClickListener(mClick);
        btnDoWithdraw.setOnClickListener(mClick);

        etAmount.setOnFocusChangeListener(mFocusChange);

        getAccountInfo();

    }

    /**
     * One listener serves the member-code field, the "all" text, the give button and the toolbar
     * back icon that initToolbar attaches, dispatching on view id.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_member_code:
                    // The picked code comes back in onActivityResult under REQUEST_CODE_GET_MEMBER
                    // as the "return_open_star_id" extra.
                    MineBuyForCodeXActivity.show(MineGivingActivity.this, REQUEST_CODE_GET_MEMBER, "开星号");
                    break;
                case R.id.tv_withdraw_all:

                    if (mAccountInfo == null) {
                        ToastMaster.toast("获取账户信息失败，请返回重试");
                        return;
                    }
                    String amount = mAccountInfo.getAmount();
                    // Starts at zero so that a balance string that fails to parse is treated as an
                    // empty balance rather than crashing.
                    float amount_float = 0f;
                    try {
                        amount_float = Float.parseFloat(amount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // For example a balance of "0" or "abc" both give 0 here and show the
                    // insufficient-beans toast instead of filling the field.
                    if (amount_float <= 0.f) {
                        ToastMaster.toast("开星豆不足");
                        return;
                    }

                    // Copies the raw balance string, not the parsed float, so the field shows
                    // exactly what the server returned.
                    etAmount.setText(amount);
                    break;
                case R.id.btn_do_withdraw:
                    // 赠送在密码校验成功后的 onActivityResult 中执行
                    showGiveDialog();
                    break;
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the text cursor in the amount field only while it has focus.
     */
    private View.OnFocusChangeListener mFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final int id = v.getId();
            if (id == R.id.et_amount) {
                etAmount.setCursorVisible(hasFocus);
            }
        }
    };

    /**
     * 赠送开星豆弹窗
     */
    private void showGiveDialog() {

        // 使用自己自定义好的Dialog
        CustomizeTipsAlertDialog mDialog = new CustomizeTipsAlertDialog(this);
        // 设置相应的参数
        mDialog.setTitle("提示");
        mDialog.setContent("是否确认赠送？");
        mDialog.setConfirmText("确认");
        mDialog.setCancelText("取消");
        // Only the confirm button starts the password step; any click that reaches this handler
        // closes the dialog afterwards.
        mDialog.setClick(v -> {
            switch (v.getId()) {
                case R.id.tv_confirm:
                    // The actual gift happens later, when onActivityResult sees RESULT_OK for
                    // BeanPasswordActivity.PASSWORD_REQUEST.
                    BeanPasswordActivity.show(this);
                    break;
            }
            mDialog.dismiss();
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any launched screen are ignored entirely.
        if (Activity.RESULT_OK == resultCode) {
            if (BeanPasswordActivity.PASSWORD_REQUEST == requestCode) {

                doGive();
                // Returns so that a password result never falls through to the member lookup
                // below.
                return;

            } else if (REQUEST_CODE_SET_ACCOUNT == requestCode) {
                getAccountInfo();
            }

            // The data null check guards against a RESULT_OK that carries no extras; an empty code
            // is also skipped.
            if (REQUEST_CODE_GET_MEMBER == requestCode && data != null) {
                final String openStarId = data.getStringExtra("return_open_star_id");
                if (!TextUtils.isEmpty(openStarId)) {
                    final String at = PrefUtils.getAccessToken();
                    ServiceClient.getService()
                            .findMemberByCode(at, openStarId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MyObserver<ServiceResult<FamilyInfo>>() {
                                @Override
                                public void onSuccess(ServiceResult<FamilyInfo> result) {
                                    // Fills the recipient row with the name and avatar returned
                                    // for the code.
                                    final FamilyInfo familyInfo = result.getData();
                                    rlMember.setVisibility(View.VISIBLE);
                                    tvMemberName.setText(familyInfo.getDisplayName());
                                    Glide.with(MineGivingActivity.this).load(familyInfo.getAvatar()).into(ivMemberAvatar);
                                    // Writes the code back into the field because doGive reads the
                                    // recipient from this EditText, not from the lookup result.
                                    etMemberCode.setText(openStarId);

                                    hideProgress();
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    ToastMaster.toast(msg);
                                    hideProgress();
                                }
                            });
                }
            }

        }
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("赠送开星豆");
    }

    /**
     * Fetches the current balance, stores it in mAccountInfo and shows it as "可赠送开星豆N粒"; called on
     * start and after a REQUEST_CODE_SET_ACCOUNT result.
     */
    private void getAccountInfo() {
        showProgress("加载中...");
        final String at = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .getAccountInfo(at)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MemberAccountInfo.DataBean>>() {
                    @Override
                    public void onSuccess(ServiceResult<MemberAccountInfo.DataBean> result) {
                        // A success with null data leaves mAccountInfo unchanged and the label not
                        // updated.
                        final MemberAccountInfo.DataBean data = result.getData();
                        if (data != null) {
                            mAccountInfo = data;

                            String account = mAccountInfo.getAlipay_account();

                            final String des = "可赠送开星豆" + mAccountInfo.getAmount() + "粒";
                            tvTotalAmount.setText(des);

                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * Runs only after the password check; validates account data, recipient code and amount in
     * that order, stopping at the first failure with a toast.
     */
    private void doGive() {
        final String member_code = etMemberCode.getText().toString();
        String amount = etAmount.getText().toString();

        if (mAccountInfo == null) {
            ToastMaster.toast("获取账户信息失败，请返回重试");
            return;
        }

        if (TextUtils.isEmpty(member_code)) {
            ToastMaster.toast("请输入被赠送人开星号");
            return;
        }

        if (TextUtils.isEmpty(amount)) {
            ToastMaster.toast("请输入需要赠送的金额");
            return;
        }

        // Non-numeric input such as "1a" is rejected here with the same prompt as an empty field.
        float amount_float;
        try {
            amount_float = Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            ToastMaster.toast("请输入需要赠送的金额");
            return;
        }

        String amount2 = mAccountInfo.getAmount();
        // As in the "all" shortcut, an unparseable balance stays 0 and is then rejected as
        // insufficient.
        float amount2_float = 0f;
        try {
            amount2_float = Float.parseFloat(amount2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Worked case: balance "50" and input "80" gives 50 < 80, so the gift is refused; input
        // "50" passes since only a strictly larger amount fails.
        if (amount2_float <= 0.f || amount2_float < amount_float) {
            ToastMaster.toast("开星豆不足");
            return;
        }


        showProgress("提交中...");
        final String at = PrefUtils.getAccessToken();
        // Sends the amount as typed, not the parsed float, along with the fixed remark "申请赠送".
        ServiceClient.getService()
                .doGiving(at, member_code, amount, "申请赠送")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        ToastMaster.toast("赠送成功");
                        hideProgress();
                        // Closes the screen after a successful gift; on error the screen stays
                        // open so the user can retry.
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        ToastMaster.toast(msg);
                        hideProgress();
                    }
                });
    }

    /**
     * A RESULT_OK with this code reloads the balance through getAccountInfo.
     */
    private static final int REQUEST_CODE_SET_ACCOUNT = 100;
    /**
     * Request code for the member-code entry screen; its result triggers the recipient lookup.
     */
    private static final int REQUEST_CODE_GET_MEMBER = 1;
}
