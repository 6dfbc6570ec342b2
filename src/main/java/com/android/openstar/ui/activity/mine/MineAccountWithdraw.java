/*
 * Lets the user request a withdrawal of beans to the Alipay account shown. getAlipayInfo fetches
 * the account and balance into mAccountInfo and the labels; the withdraw-all link and doWithdraw
 * both read the balance from mAccountInfo, so they refuse to act until that load has succeeded.
 * Tapping the account row opens MineAccountWithdrawSet for a result, and a RESULT_OK return
 * reloads the account info. A successful withdrawal request closes the screen.
 */
package com.android.openstar.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.MemberAccountInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MineAccountWithdraw extends BaseActivity {

    private ConstraintLayout clAlipayAccount;
    private TextView tvAlipayAccount;
    private EditText etAmount;
    private TextView tvTotalAmount;
    private TextView tvWithdrawAll;
    private Button btnDoWithdraw;

    /**
     * Null until getAlipayInfo succeeds with non-null data; its amount string is the balance every
     * check compares against.
     */
    private MemberAccountInfo.DataBean mAccountInfo;
    /**
     * Request code matched in onActivityResult so that only the return from the account-settings
     * screen triggers a reload.
     */
    private static final int REQUEST_CODE_SET_ACCOUNT = 100;

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_withdraw;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initToolbar();

        clAlipayAccount = (ConstraintLayout) findViewById(R.id.cl_alipay_account);
        tvAlipayAccount = (TextView) findViewById(R.id.tv_alipay_account);
        etAmount = (EditText) findViewById(R.id.et_amount);
        tvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        tvWithdrawAll = (TextView) findViewById(R.id.tv_withdraw_all);
        btnDoWithdraw = (Button) findViewById(R.id.btn_do_withdraw);

        clAlipayAccount.setOnClickListener(mClick);
        tvWithdrawAll.setOnClickListener(mClick);
        btnDoWithdraw.setOnClickListener(mClick);

        etAmount.setOnFocusChangeListener(mFocusChange);

        getAlipayInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result, such as a cancelled settings screen, leaves
        // the shown account as it was.
        if (-1 == resultCode && REQUEST_CODE_SET_ACCOUNT == requestCode) {
            getAlipayInfo();
        }
    }

    private void initToolbar() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivBack.setOnClickListener(mClick);
        tvTitle.setText("提现");
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

                case R.id.cl_alipay_account:
                    MineAccountWithdrawSet.show(MineAccountWithdraw.this, REQUEST_CODE_SET_ACCOUNT);
                    break;

                case R.id.tv_withdraw_all:
                    // Without loaded account info there is no balance to copy.
                    if (mAccountInfo == null) {
                        ToastMaster.toast("获取提现信息失败，请返回重试");
                        break;
                    }
                    String strAmount = mAccountInfo.getAmount();
                    // An unparseable balance stays 0 and is reported below as insufficient.
                    float amount = 0;
                    try {
                        amount = Float.parseFloat(strAmount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (amount <= 0) {//小于等于0
                        ToastMaster.toast("开星豆不足");
                    } else {
                        // Copies the balance string as received, so the field holds exactly the
                        // server's value. Example: "35.5" fills the field with "35.5"; "0" shows
                        // the insufficient-beans toast instead.
                        etAmount.setText(strAmount);
                    }
                    break;

                case R.id.btn_do_withdraw:
                    doWithdraw();
                    break;
            }
        }
    };

    private View.OnFocusChangeListener mFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.et_amount:
                    // The cursor is shown only while the amount field has focus.
                    etAmount.setCursorVisible(hasFocus);
                    break;
            }
        }
    };

    /**
     * Fetches the linked account and balance; a null data payload leaves mAccountInfo and both
     * labels unchanged.
     */
    private void getAlipayInfo() {
        showProgress("加载中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .getAccountInfo(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<MemberAccountInfo.DataBean>>() {
                    @Override
                    public void onSuccess(ServiceResult<MemberAccountInfo.DataBean> memberAccountInfoServiceResult) {
                        hideProgress();
                        MemberAccountInfo.DataBean data = memberAccountInfoServiceResult.getData();
                        if (data != null) {
                            mAccountInfo = data;
                            String alipayAccount = mAccountInfo.getAlipay_account();
                            String totalAmount = "可兑换开星豆" + mAccountInfo.getAmount() + "粒";
                            tvAlipayAccount.setText(alipayAccount);
                            tvTotalAmount.setText(totalAmount);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

    private void doWithdraw() {
        // The account is read from the label, which this class sets only in getAlipayInfo, so it
        // reflects the last successful load.
        String alipayAccount = tvAlipayAccount.getText().toString();
        String amount = etAmount.getText().toString();

        // Checks run in this order and stop at the first failure with a toast: account info
        // loaded, account present, amount entered and numeric, then balance sufficient.
        if (mAccountInfo==null){
            ToastMaster.toast("获取提现信息失败，请返回重试");
            return;
        }

        if (TextUtils.isEmpty(alipayAccount)) {
            ToastMaster.toast("请添加提现的支付宝账号");
            return;
        }

        if (TextUtils.isEmpty(amount)) {
            ToastMaster.toast("请输入需要提现的金额");
            return;
        }

        float withdrawAmount;
        try {
            withdrawAmount = Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            ToastMaster.toast("请输入需要提现的金额");
            return;
        }
        String strBalanceAmount = mAccountInfo.getAmount();
        // An unparseable balance stays 0, which the next check treats as insufficient.
        float balanceAmount = 0;
        try {
            balanceAmount = Float.parseFloat(strBalanceAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Example: balance "50" with input "60" fails because 50 < 60; input "50" passes, since an
        // amount equal to the balance is allowed.
        if (balanceAmount <= 0 || balanceAmount < withdrawAmount) {
            ToastMaster.toast("开星豆不足");
            return;
        }

        showProgress("提交中...");
        String accessToken = PrefUtils.getAccessToken();
        ServiceClient.getService()
                .doWithdraw(accessToken, amount, "申请提现")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult serviceResult) {
                        ToastMaster.toast("申请成功，提现金额将在一个工作日内完成转帐");
                        hideProgress();
                        // The screen closes only on success; on error it stays open with the
                        // entered amount so the user can retry.
                        MineAccountWithdraw.this.finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }
}
