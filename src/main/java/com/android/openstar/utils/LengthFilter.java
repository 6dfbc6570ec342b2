/*
 * Keeps the platform length limit and adds a message naming the field and the limit whenever input
 * is cut.
 */
package com.android.openstar.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入长度限制，超出时提示“xx最多输入n个字”
 */
public class LengthFilter extends InputFilter.LengthFilter {

    private final String mName;
    private final int mMax;

    /**
     * @param name 输入内容的名称
     * @param max  最多字数
     */
    public LengthFilter(String name, int max) {
        super(max);
        mName = name;
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // The parent returns null when the edit fits unchanged, otherwise the shortened or empty
        // text to insert. Example: max 10, 8 characters present, paste 5: only 2 are kept and the
        // message goes to ToastMaster.toast.
        if (result != null) {
            ToastMaster.toast(mName + "最多输入" + mMax + "个字");
        }
        return result;
    }
}
