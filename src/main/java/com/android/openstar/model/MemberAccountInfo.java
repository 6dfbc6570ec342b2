/*
 * Reply holding a status code and the member's account data: the balance plus the Alipay account
 * and name.
 */
package com.android.openstar.model;

/**
 * 账户信息
 */
public class MemberAccountInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The balance arrives as text; parse it before doing any arithmetic.
         */
        private String amount; // 余额
        private String alipay_account;
        private String alipay_name;

        public String getAmount() {
            return amount;
        }

        public String getAlipay_account() {
            return alipay_account;
        }

        public String getAlipay_name() {
            return alipay_name;
        }
    }
}
