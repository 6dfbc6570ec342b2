/*
 * Lazily created singleton that registers the app id with the WeChat SDK once, then turns order
 * parameters issued by the server into a PayReq handed to WeChat. sendReq only passes the request
 * on; the payment outcome is not returned here.
 */
package com.android.openstar.utils;

import com.android.openstar.app.OpenStarApp;
import com.android.openstar.model.PayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器下单返回的参数调起微信支付
 */
public class WxApiHelper {

    /**
     * 微信开放平台的应用 id（首次提交的代码里没有，这里是占位值）
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    private static WxApiHelper sInstance;

    private final IWXAPI mWxApi;

    private WxApiHelper() {
        // Built with the application context so the singleton outlives any screen; the final true
        // asks the SDK to check the WeChat app signature.
        mWxApi = WXAPIFactory.createWXAPI(OpenStarApp.getInstance(), WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
    }

    public static synchronized WxApiHelper get() {
        if (sInstance == null) {
            sInstance = new WxApiHelper();
        }
        return sInstance;
    }

    /**
     * 调起微信支付
     */
    public void doWxPay(PayInfo payInfo) {
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = payInfo.getPartnerid();
        req.prepayId = payInfo.getPrepayid();
        req.packageValue = payInfo.getPackageValue();
        req.nonceStr = payInfo.getNoncestr();
        req.timeStamp = payInfo.getTimestamp();
        req.sign = payInfo.getSign();
        mWxApi.sendReq(req);
    }
}
