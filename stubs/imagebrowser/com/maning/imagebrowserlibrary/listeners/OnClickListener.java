/* Replacement for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry here serves. */
package com.maning.imagebrowserlibrary.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * 点击浏览中的图片
 */
public interface OnClickListener {
    void onClick(FragmentActivity activity, View view, int position, String url);
}
