/*
 * Order data returned for a WeChat payment, all kept as strings. These are the fields the client
 * passes on to start the payment.
 */
package com.android.openstar.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付的下单信息
 */
public class PayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    /**
     * Because package is a reserved word in Java, Gson maps the JSON key "package" onto
     * packageValue.
     */
    @SerializedName("package")
    private String packageValue;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getPackageValue() {
        return packageValue;
    }
}
