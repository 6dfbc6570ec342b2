/* Replacement for Android-PickerView (com.bigkoo.pickerview), which no registry here serves. */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 确认选择的回调，依次是一、二、三级选中的位置（未用的级别为 0）
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
