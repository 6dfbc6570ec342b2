/* Replacement for Android-PickerView (com.bigkoo.pickerview), which no registry here serves. */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 自定义顶部布局加载后回调，调用者在这里给自己的按钮设置点击事件
 */
public interface CustomListener {
    void customLayout(View v);
}
