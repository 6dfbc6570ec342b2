/*
 * Picker entry pairing an int id with text. toString returns that text, so anything that prints
 * the item shows cardNo.
 */
package com.android.openstar.model;

/**
 * 选择器的一项
 */
public class CardBean {
    /**
     * id is set by the constructor but has no getter.
     */
    private int id;
    private String cardNo;

    public CardBean(int id, String cardNo) {
        this.id = id;
        this.cardNo = cardNo;
    }

    public String getPickerViewText() {
        return cardNo;
    }

    @Override
    public String toString() {
        return getPickerViewText();
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
