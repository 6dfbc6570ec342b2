/* Replacement for Android-PickerView (com.bigkoo.pickerview), which no registry here serves. */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.LayoutRes;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * 条件选择器的构建者，字段供 OptionsPickerView 读取
 */
public class OptionsPickerBuilder {

    /**
     * Keeps settings in public builder fields that OptionsPickerView reads; Android-PickerView
     * keeps them in a separate options object.
     */
    public final Context mContext;
    public final OnOptionsSelectListener mOptionsSelectListener;
    public String mCancelText = "取消";
    public String mSubmitText = "确定";
    public int mDividerColor = Color.LTGRAY;
    public int mTextColorCenter = Color.DKGRAY;
    public int mContentTextSize = 18;
    public int mLayoutRes;
    public CustomListener mCustomListener;
    public boolean mIsDialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mOptionsSelectListener = listener;
    }

    public OptionsPickerBuilder setCancelText(String cancelText) {
        mCancelText = cancelText;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String submitText) {
        mSubmitText = submitText;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        return this;
    }

    /**
     * 选中项的文字颜色
     */
    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
        mTextColorCenter = textColorCenter;
        return this;
    }

    /**
     * 选项文字大小（sp）
     */
    public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
        mContentTextSize = contentTextSize;
        return this;
    }

    /**
     * 用自定义布局替换默认的 取消/确定 顶栏；按钮由 customListener 自行处理（returnData、dismiss）
     */
    public OptionsPickerBuilder setLayoutRes(@LayoutRes int layoutRes, CustomListener customListener) {
        mLayoutRes = layoutRes;
        mCustomListener = customListener;
        return this;
    }

    /**
     * true 居中显示，false 从底部弹出
     */
    public OptionsPickerBuilder isDialog(boolean isDialog) {
        mIsDialog = isDialog;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
