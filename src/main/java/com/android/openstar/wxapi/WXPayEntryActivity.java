/*
 * Receives WeChat Pay results. The WeChat SDK passes the launch intent to onResp, which posts
 * success or failure on the default EventBus and then closes the activity.
 */
package com.android.openstar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.openstar.event.WechatEvent;
import com.android.openstar.utils.WxApiHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调：把结果以 WechatEvent 发给 MineBuyForPayActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(this, WxApiHelper.WX_APP_ID);
        if (!mWxApi.handleIntent(getIntent(), this)) {
            // The intent is not a WeChat callback, so nothing will call back; the activity closes
            // instead of leaving an empty screen.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when the activity is reused.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is the SDK's success code. A plain post is lost if no subscriber is
        // registered.
        EventBus.getDefault().post(new WechatEvent(resp.errCode == 0));
        finish();
    }
}
