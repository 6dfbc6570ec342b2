/*
 * Keeps only the resultStatus entry of the raw payment result map; it stays null when the map is
 * null or has no such key.
 */
package com.android.openstar.utils;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2 返回的 map：resultStatus、result、memo）
 */
public class PayResult {

    //9000 成功，8000 处理中，6001 取消，6002 网络异常，5000 重复请求
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
