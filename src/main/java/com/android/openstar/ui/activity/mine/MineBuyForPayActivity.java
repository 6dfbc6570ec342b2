/*
 * Checkout screen for one StarInfo product, paid with Alipay, WeChat Pay or a bean balance. show
 * passes the product and mOpenStarId. PAY_TYPE holds the chosen method: the option rows set it and
 * the pay button reads it. Each method asks the server for an order with the product ID and
 * mOpenStarId. Alipay runs the SDK on a worker thread and reports through mHandler. WeChat hands
 * its order to WxApiHelper and learns the outcome only from a WechatEvent on EventBus. Beans need
 * a successful password screen first. Alipay and bean successes, and any successful WechatEvent
 * received, end in doAfterPay.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.event.GenealogyTreeChangeEvent;
import com.android.openstar.event.GenealogyUpdateEvent;
import com.android.openstar.event.UpdateUserInfoEvent;
import com.android.openstar.event.WechatEvent;
import com.android.openstar.model.PayInfo;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.ServiceStringResult;
import com.android.openstar.model.StarInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.utils.PayResult;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.SPUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.utils.WxApiHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineBuyForPayActivity extends BaseActivity {

    /**
     * Intent extra keys written by show and read back in initData. initView dereferences
     * mStarInfo, so the parcelable extra must be present.
     */
    private static final String KEY_STARS_INFO = "key_stars_info";
    private static final String KEY_OPEN_STAR_ID = "key_open_star_id";

    private StarInfo mStarInfo;
    private String mOpenStarId;

    private TextView tvName, tvPrice;
    private TextView btConfirm;
    private ImageView ivAli, ivWx, ivBean;
    private LinearLayout llAli, llWx, llBean;

    /**
     * Selected payment method: 0 none yet, 1 Alipay, 2 WeChat Pay, 3 beans. Only the option rows
     * change it, and changePaymentType mirrors it in the tick icons.
     */
    private int PAY_TYPE = 0;

    public static void show(Activity activity, StarInfo starInfo, String openStarId) {
        Intent intent = new Intent();
        intent.setClass(activity, MineBuyForPayActivity.class);
        intent.putExtra(KEY_STARS_INFO, starInfo);
        intent.putExtra(KEY_OPEN_STAR_ID, openStarId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mine_buy_for_pay;
    }

    @Override
    protected void initData() {
        super.initData();
        mStarInfo = getIntent().getParcelableExtra(KEY_STARS_INFO);
        mOpenStarId = getIntent().getStringExtra(KEY_OPEN_STAR_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ImageView ivBack = findViewById(R.id.iv_toolbar_back);
        tvName = findViewById(R.id.tv_stars_title_pay);
        tvPrice = findViewById(R.id.tv_stars_price_pay);
        btConfirm = findViewById(R.id.bt_pay);
        ivWx = findViewById(R.id.iv_select_wxpay);
        ivAli = findViewById(R.id.iv_select_alipay);
        llAli = findViewById(R.id.ll_alipay);
        llWx = findViewById(R.id.ll_wxpay);
        llBean = findViewById(R.id.ll_bean);
        ivBean = findViewById(R.id.iv_select_bean);


        tvTitle.setText("在线支付");
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The price string is shown as given, e.g. "12.5" becomes "¥ 12.5".
        tvPrice.setText("¥ " + mStarInfo.getPrice());
        tvName.setText(mStarInfo.getName());

        btConfirm.setOnClickListener(mClick);
        llAli.setOnClickListener(mClick);
        llWx.setOnClickListener(mClick);
        llBean.setOnClickListener(mClick);

    }

    /**
     * Second half of the bean flow. The confirm dialog opens BeanPasswordActivity, and only an OK
     * result for PASSWORD_REQUEST triggers payByBean. A cancelled password screen leaves the page
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BeanPasswordActivity.PASSWORD_REQUEST &&
                resultCode == Activity.RESULT_OK) {
            payByBean();
        }
    }

    public View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_pay: {
                    // While PAY_TYPE is still 0, the final branch only shows a toast asking the
                    // user to pick a method.
                    if (PAY_TYPE == 2) {
                        getWechatPayOrderInfo();
                    } else if (PAY_TYPE == 1) {
                        getAlipayOrderInfo();
                    } else if (PAY_TYPE == 3) {
                        // Without a price no bean cost can be worked out, so the tap is ignored.
                        if (mStarInfo.getPrice() == null) {
                            return;
                        }

                        // Bean cost is ten per currency unit. For a price of "12.5" this is 12.5 *
                        // 10, and because a double is concatenated the text reads 125.0 beans.
                        String content =
                                "本次消费将会用" + Double.valueOf(mStarInfo.getPrice()) * 10 + "粒开星豆";
                        CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(MineBuyForPayActivity.this);
                        dialog.setTitle("提示");
                        dialog.setContent(content);
                        dialog.setConfirmText("确认");
                        dialog.setCancelText("取消");
                        dialog.setClick((v1) -> {
                            // Only the confirm button moves on to the password screen; any click
                            // on the dialog dismisses it.
                            if (v1.getId()==R.id.tv_confirm) {
                                BeanPasswordActivity.show(MineBuyForPayActivity.this);
                            }
                            dialog.dismiss();
                        });
                        dialog.show();
                    } else {
                        ToastMaster.toast("请选择支付方式");
                    }
                    break;
                }
                case R.id.ll_wxpay: {
                    // Each option row only records the choice and updates the ticks; nothing is
                    // charged until bt_pay is tapped.
                    PAY_TYPE = 2;
                    changePaymentType();
                    break;
                }
                case R.id.ll_alipay: {
                    PAY_TYPE = 1;
                    changePaymentType();
                    break;
                }
                case R.id.ll_bean: {
                    PAY_TYPE = 3;
                    changePaymentType();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Requests a WeChat order and hands the returned PayInfo to WxApiHelper. Progress is hidden as
     * soon as that call returns. The payment outcome is not known here; it reaches doAfterPay only
     * as a WechatEvent while this activity is started.
     */
    private void getWechatPayOrderInfo() {
        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        String productID = mStarInfo.getId();
        ServiceClient.getService()
                .getWechatOrderInfo(token, "wxpay", productID, mOpenStarId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<PayInfo>>() {
                    @Override
                    public void onSuccess(ServiceResult<PayInfo> result) {
                        PayInfo payinfo = result.getData();
                        WxApiHelper.get().doWxPay(payinfo);
                        hideProgress();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * Charges the bean balance through the same order endpoint as Alipay, with channel "bean". No
     * SDK step follows: a successful response toasts and calls doAfterPay at once. It then stores
     * a true flag in SPUtils, keyed by the success text.
     */
    private void payByBean() {
        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        String productID = mStarInfo.getId();
        ServiceClient.getService()
                .getAlipayOrderInfo(token, "bean", productID, mOpenStarId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceStringResult>() {
                    @Override
                    public void onSuccess(ServiceStringResult result) {
                        result.getData();
                        ToastMaster.toast("支付成功");
                        doAfterPay(new WechatEvent(true));
                        SPUtils.put(MineBuyForPayActivity.this, "支付成功", true);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        hideProgress();
                        // A duplicate-purchase message gets a dialog with a single OK button
                        // showing the full server text; other errors are toasted.
                        if(errorMsg.contains("请不要重复购买")){
                            CustomizeTipsAlertDialog dialog = new CustomizeTipsAlertDialog(MineBuyForPayActivity.this);
                            dialog.setTitle("提示");
                            dialog.setContent(errorMsg);
                            dialog.setCancelText("确定");
                            dialog.setClick((v1) -> {
                                dialog.dismiss();
                            });
                            dialog.show();
                        }else {
                            ToastMaster.toast(errorMsg);
                            hideProgress();
                        }
                    }
                });
    }

    /**
     * Requests an Alipay order string and pays with it. payV2 blocks until the Alipay screens
     * finish, so it runs on a new thread. Its result map is then passed to mHandler to be handled
     * on the main thread. Progress stays shown until mHandler resolves the outcome.
     */
    private void getAlipayOrderInfo() {
        showProgress("提交中...");
        String token = PrefUtils.getAccessToken();
        String productID = mStarInfo.getId();
        ServiceClient.getService()
                .getAlipayOrderInfo(token, "alipay", productID, mOpenStarId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceStringResult>() {
                    @Override
                    public void onSuccess(ServiceStringResult result) {
                        String info = result.getData();
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(MineBuyForPayActivity.this);
                                // The true argument asks the SDK to show its own loading indicator
                                // while it works.
                                Map<String, String> result = alipay.payV2(info, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        ToastMaster.toast(errorMsg);
                        hideProgress();
                    }
                });
    }

    /**
     * what value set on the message that carries the Alipay result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1001;

    /**
     * Bound to the main looper so that toasts, hideProgress and doAfterPay run on the UI thread,
     * even though the message is sent from the payment thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                ToastMaster.toast("支付成功");
                // On success, progress is hidden inside doAfterPay. Every other status hides it
                // below and leaves the screen open so another attempt can be made.
                doAfterPay(new WechatEvent(true));
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                if (TextUtils.equals(resultInfo, "8000")) {
                    ToastMaster.toast("支付结果确认中");
                } else if (TextUtils.equals(resultInfo, "6001")) {
                    ToastMaster.toast("支付取消");
                } else if (TextUtils.equals(resultInfo, "6002")) {
                    ToastMaster.toast("网络异常");
                } else if (TextUtils.equals(resultInfo, "5000")) {
                    ToastMaster.toast("重复请求");
                } else {
                    ToastMaster.toast("支付失败");
                }
                hideProgress();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a WechatEvent posted while this screen is
        // stopped is not delivered to doAfterPay.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared finish step, called directly by the Alipay and bean paths and by EventBus for a
     * WechatEvent. A null event or a failed payment only hides the progress. On success it posts
     * three refresh events for other screens, opens MineBuyRecord and closes this checkout.
     */
    @Subscribe
    public void doAfterPay(WechatEvent event) {
        hideProgress();
        if (event != null && event.isPaySuccess()) {
            EventBus.getDefault().post(new GenealogyTreeChangeEvent());
            EventBus.getDefault().post(new GenealogyUpdateEvent("update"));
            EventBus.getDefault().post(new UpdateUserInfoEvent());
            MineBuyRecord.show(this);
            finish();
        }
    }

    /**
     * Each call hides every tick except the one matching PAY_TYPE.
     */
    private void changePaymentType() {
        ivAli.setVisibility(PAY_TYPE == 1 ? View.VISIBLE : View.INVISIBLE);
        ivWx.setVisibility(PAY_TYPE == 2 ? View.VISIBLE : View.INVISIBLE);
        ivBean.setVisibility(PAY_TYPE == 3 ? View.VISIBLE : View.INVISIBLE);
    }
}
