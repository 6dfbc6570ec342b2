/*
 * Progress callback taking a current and total pair, the same pair BaseActivity.setProgress
 * accepts.
 */
package com.android.openstar.listener;

/**
 * 上传进度回调
 */
public interface IOnProgressListener {

    void onProgress(long current, long total);
}
