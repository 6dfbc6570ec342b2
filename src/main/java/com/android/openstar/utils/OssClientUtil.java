/*
 * Uploads files to Alibaba Cloud OSS with the SDK's resumable upload. initClient lazily builds one
 * static OSSClient from the fixed credentials and an endpoint read from a system property with a
 * default; upload calls it first, so callers need not. Each upload gets a timestamped object key
 * under OBJECT_DIR, and both callbacks are re-posted through a main-looper Handler.
 */
package com.android.openstar.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;

/**
 * 阿里云 OSS 上传（断点续传），用于上传视频等大文件
 */
public class OssClientUtil {

    /**
     * OSS 地址的设置（系统属性），例如 http://127.0.0.1:8080
     */
    public static final String KEY_OSS = "openstar.oss";
    /**
     * Used when the KEY_OSS system property is not set.
     */
    private static final String DEFAULT_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    private static final String BUCKET_NAME = "openstar";
    //上传文件在 bucket 中的目录
    private static final String OBJECT_DIR = "android/";
    //首次提交的代码里没有访问密钥，这里是占位值
    private static final String ACCESS_KEY_ID = "openstar-access-key-id";
    private static final String ACCESS_KEY_SECRET = "openstar-access-key-secret";

    /**
     * Shared by every upload once created; only initClient assigns it, and only while it is null,
     * so later changes to the endpoint property have no effect.
     */
    private static OSS mOss;

    public static void initClient(Context context) {
        if (mOss == null) {
            OSSCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
            // System.getProperty returns the default when the key is unset, so the property must
            // be set before the first initClient call to redirect uploads.
            String endpoint = System.getProperty(KEY_OSS, DEFAULT_ENDPOINT);
            // The application context is passed so the long-lived static client does not hold on
            // to an Activity.
            mOss = new OSSClient(context.getApplicationContext(), endpoint, provider);
        }
    }

    /**
     * 上传文件
     *
     * @param progressCallback  进度回调
     * @param completedCallback 完成回调，成功时 ResumableUploadResult.getLocation() 为文件地址
     *                          （SDK 在自己的线程里回调，两个回调都交给主线程，调用方在其中更新界面）
     */
    public static OSSAsyncTask<ResumableUploadResult> upload(Context context, File file,
            OSSProgressCallback<ResumableUploadRequest> progressCallback,
            OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback) {
        initClient(context);
        // The millisecond prefix keeps repeated uploads of the same file name apart: clip.mp4
        // becomes android/<millis>_clip.mp4.
        String objectKey = OBJECT_DIR + System.currentTimeMillis() + "_" + file.getName();
        // The resumable request takes a local path; the SDK reads the file from there itself.
        ResumableUploadRequest request = new ResumableUploadRequest(BUCKET_NAME, objectKey, file.getAbsolutePath());
        Handler main = new Handler(Looper.getMainLooper());
        // Wraps the caller's progress callback so each SDK report is posted to the main looper
        // with the same request and byte counts.
        OSSProgressCallback<ResumableUploadRequest> progressOnMain = (uploadRequest, currentSize, totalSize) ->
                main.post(() -> progressCallback.onProgress(uploadRequest, currentSize, totalSize));
        request.setProgressCallback(progressOnMain);
        // Returns at once; the caller can keep the returned task to cancel or wait on the upload.
        return mOss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest uploadRequest, ResumableUploadResult result) {
                main.post(() -> completedCallback.onSuccess(uploadRequest, result));
            }

            @Override
            public void onFailure(ResumableUploadRequest uploadRequest, ClientException clientException,
                    ServiceException serviceException) {
                // The client-side and service-side exceptions are both forwarded exactly as
                // received.
                main.post(() -> completedCallback.onFailure(uploadRequest, clientException, serviceException));
            }
        });
    }
}
