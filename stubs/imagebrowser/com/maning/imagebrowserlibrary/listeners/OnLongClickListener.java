/* Replacement for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry here serves. */
package com.maning.imagebrowserlibrary.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * 长按浏览中的图片
 */
public interface OnLongClickListener {
    void onLongClick(FragmentActivity activity, View view, int position, String url);
}
