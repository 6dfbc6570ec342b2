/*
 * One entry of the account statement: note, amount as display text, direction, status name and
 * creation time, all strings with getters only.
 */
package com.android.openstar.model;

/**
 * 账户明细的一项
 */
public class WithdrawInfo {
    private String note;
    private String amountText;
    /**
     * Direction is kept as free text rather than a boolean or enum, so its values are whatever the
     * source supplies.
     */
    private String crease; // 收入或支出
    private String statusName;
    private String create_time;

    public String getNote() {
        return note;
    }

    public String getAmountText() {
        return amountText;
    }

    public String getCrease() {
        return crease;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCreate_time() {
        return create_time;
    }
}
