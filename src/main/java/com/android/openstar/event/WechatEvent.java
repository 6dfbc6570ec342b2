/*
 * Event carrying whether a WeChat payment succeeded, read through isPaySuccess.
 */
package com.android.openstar.event;

/**
 * 微信支付结果事件
 */
public class WechatEvent {

    private boolean paySuccess;

    public WechatEvent(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }
}
