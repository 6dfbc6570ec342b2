/*
 * Downloads one URL into a local file on a background OkHttp call and reports progress, success or
 * failure to a listener on the main thread. A Builder collects the URL, file name and optional
 * save directory and listener, and the private constructor resolves the directory and full file
 * path once. startDownload deletes any existing file, enqueues the call, and streams the response
 * body to disk in 2048-byte reads. Each callback is posted through a main-looper Handler. Success
 * and progress are dropped once the call is cancelled. Failure is still reported and always
 * deletes the partial file.
 */
package com.android.openstar.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.openstar.service.ServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载工具类
 */
public class OkHttpDownloadHelper {

    /**
     * Bound to the main looper so every listener method runs on the UI thread, not on the OkHttp
     * worker thread.
     */
    private final Handler mHandler;

    private final String mDownloadUrl;

    /**
     * Assigned by startDownload; the call* helpers read it to check cancellation, so they may only
     * run after startDownload.
     */
    private Call mCall;

    private DownloadListener mDownloadListener;
    /**
     * 文件保存路径
     */
    private String mSavePath;
    /**
     * 文件名
     */
    private final String mFileName;
    /**
     * 文件保存全路径
     */
    private final String mFilePath;

    private OkHttpDownloadHelper(OkHttpDownloadHelper.Builder builder) {
        mDownloadUrl = builder.downloadUrl;
        mFileName = builder.fileName;
        mSavePath = builder.savePath;
        mDownloadListener = builder.downloadListener;
        mHandler = new Handler(Looper.getMainLooper());

        // An empty or null save path falls back to the public Downloads directory on external
        // storage.
        if (TextUtils.isEmpty(mSavePath)) {
            File saveDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            mSavePath = saveDirPath.getAbsolutePath();
        }

        // For example, save path "/data/x" and file name "a.apk" give "/data/x/a.apk".
        mFilePath = mSavePath + File.separator + mFileName;
    }

    private void callSuccess(final File file){
        mHandler.post(() -> {
            // Checked when the posted task runs, so a cancel issued after the download finished
            // but before this task ran still suppresses onSuccess.
            if(!mCall.isCanceled()) {
                if(mDownloadListener != null) {
                    mDownloadListener.onSuccess(file);
                }
            }
        });
    }

    private void callFailure(final String msg, final File downloadFile){
        mHandler.post(() -> {
            if(mDownloadListener != null) {
                mDownloadListener.onFailure(msg);
            }
            // The partial or empty file is removed only after the listener has been told, so
            // onFailure never receives a usable file.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
        });
    }

    private void callProgress(final long currentLength, final long totalLength){
        mHandler.post(() -> {
            if(!mCall.isCanceled()) {
                if(mDownloadListener != null) {
                    mDownloadListener.onProgress(currentLength, totalLength);
                }
            }
        });
    }

    /**
     * 开始下载文件
     */
    public void startDownload(){
        final File file = new File(mFilePath);
        // Any earlier copy is removed before the request starts, so a failed download cannot leave
        // an old file behind.
        if(file.exists()){
            file.delete();
        }
        final Request request = new Request.Builder().url(mDownloadUrl).build();
        mCall = ServiceClient.getOkHttpClient().newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled before any response arrives ends silently, with no onFailure.
                if(!mCall.isCanceled()) {
                    callFailure("下载失败", file);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    if (!response.isSuccessful()) {
                        // The body is closed so the connection is released even though nothing is
                        // read from it.
                        response.body().close();
                        callFailure("下载失败", file);
                        return;
                    }
                    // OkHttp returns -1 when the server sends no length, and that value is passed
                    // unchanged to onProgress as the total.
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        // Progress is posted once per read, before the chunk is written; a
                        // 5000-byte body read in full buffers reports 2048, 4096, then 5000.
                        callProgress(sum, total);
                        fos.write(buf, 0, len);
                    }
                    fos.flush();

                    callSuccess(file);

                } catch (IOException e) {
                    // Any I/O error while reading or writing lands here, including the one raised
                    // when cancelDownload aborts the stream, so every such error is reported as
                    // cancelled and the file is deleted.
                    callFailure("下载已取消", file);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 取消下载
     */
    public void cancelDownload(){
        // Safe to call before startDownload or more than once; only a live, uncancelled call is
        // cancelled.
        if(mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }

    /**
     * 下载工具类构建者
     */
    public static class Builder {

        /**
         * 下载地址
         */
        private final String downloadUrl;
        /**
         * 文件名
         */
        private final String fileName;
        /**
         * 文件保存路径
         */
        private String savePath;
        /**
         * 下载结果回调
         */
        private DownloadListener downloadListener;

        /**
         * 构造方法
         * @param url 下载地址
         * @param fileName 文件名
         */
        public Builder(String url, String fileName) {
            // URL and file name are required; the save path and listener stay optional and may be
            // left null.
            this.downloadUrl = url;
            this.fileName = fileName;
        }

        /**
         * 设置文件保存路径
         * @param savePath 文件保存路径
         */
        public OkHttpDownloadHelper.Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        /**
         * 设置下载结果回调
         * @param downloadListener 下载结果回调
         */
        public OkHttpDownloadHelper.Builder setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        /**
         * 构建OkHttpDownloadHelper对象
         */
        public OkHttpDownloadHelper bulid() {
            // The default save directory is filled in by the constructor, not here, so an unset
            // path is resolved at build time.
            return new OkHttpDownloadHelper(this);
        }
    }

    /**
     * 下载结果回调
     */
    public interface DownloadListener {
        /**
         * 下载失败
         * @param msg 下载失败的原因
         */
        void onFailure(String msg);

        /**
         * 下载成功
         * @param file 下载好的文件
         */
        void onSuccess(File file);

        /**
         * 下载进度
         * @param currentLength 当前进度
         * @param totalLength 总长度
         */
        void onProgress(long currentLength, long totalLength);
    }
}
