/*
 * Uploads one file as a multipart form POST and reports progress, success or failure to a listener
 * on the main thread. startUpload checks that the file exists, stores the listener, and builds a
 * one-part multipart body. Its custom RequestBody streams the file to the network in 2048-byte
 * segments and posts progress after each one. The response is buffered into a new ResponseBody
 * before being handed over. Each new startUpload replaces the stored call and listener, so
 * cancelUpload affects only the latest upload.
 */
package com.android.openstar.utils;

import android.os.Handler;
import android.os.Looper;

import com.android.openstar.service.ServiceClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传工具类
 */
public class OkHttpUploadHelper {

    private final Handler mHandler;

    /**
     * Shared with the posted callbacks, which read its cancelled state when they run on the main
     * thread.
     */
    private Call mCall;

    private UploadListener mUploadListener;

    /**
     * 分块传输
     */
    private static final int SEGMENT_SIZE = 2048;

    public OkHttpUploadHelper() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 开始上传
     *
     * @param requestUrl     请求网络地址
     * @param fileInputName  文件上传回调接口字段名
     * @param file           上传的文件
     * @param uploadListener 上传结果回调
     */
    public void startUpload(String requestUrl, String fileInputName, File file, UploadListener uploadListener) {

        // A missing file only shows a toast; the listener is not called and no request is made.
        if(!file.exists()) {
            ToastMaster.toast("文件不存在");
            return;
        }

        mUploadListener = uploadListener;
        MultipartBody multipartBody = getMultipartBody(fileInputName, file);
        final Request request = new Request.Builder()
                .url(requestUrl)
                .post(multipartBody)
                .build();

        mCall = ServiceClient.getOkHttpClient().newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the download helper, a cancelled call still reports failure, with the
                // message "已取消".
                if(!mCall.isCanceled()) {
                    callFailure("上传失败");
                } else {
                    callFailure("已取消");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // bytes() reads the whole body into memory, so the listener gets a copy it can
                    // read on the main thread after this network callback returns.
                    callSuccess(ResponseBody.create(body.contentType(), body.bytes()));
                } else {
                    // A non-2xx status takes the same path as a network error, so it reports
                    // "上传失败" or, if cancelled meanwhile, "已取消".
                    onFailure(call, new IOException("上传失败"));
                }
            }
        });
    }

    /**
     * 取消上传
     */
    public void cancelUpload() {
        if(mCall != null && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }

    /**
     * 构建提交请求体MultipartBody
     *
     * @param fileInputName 文件上传回调接口字段名
     * @param file          上传的文件
     * @return MultipartBody
     */
    private MultipartBody getMultipartBody(String fileInputName, File file) {

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // This media type is set on the file part itself, not on the actual file type.
        String MULTIPART_FORM_DATA = "multipart/form-data";
        builder.addFormDataPart(fileInputName,
                file.getName(),
                getRequestBody(MULTIPART_FORM_DATA, file));
        return builder.build();
    }

    /**
     * 重写RequestBody，便于监听writeTo动作，回调writeTo进度
     *
     * @param contentType 媒体类型
     * @param file        上传的文件
     * @return RequestBody
     */
    private RequestBody getRequestBody(final String contentType, final File file) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return MediaType.parse(contentType);
            }

            @Override
            public long contentLength() throws IOException {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    long total = 0;
                    long read;
                    // Each pass moves at most SEGMENT_SIZE bytes into the sink and flushes them,
                    // so progress follows bytes handed to the network; a 5000-byte file reports
                    // 2048, 4096, then 5000, each against file.length().
                    while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                        total += read;
                        sink.flush();
                        callProgress(total, contentLength());
                    }
                } finally {
                    // The file source is closed even when writing fails or the call is cancelled
                    // mid-stream.
                    Util.closeQuietly(source);
                }
            }
        };
    }

    private void callSuccess(final ResponseBody responseBody) {
        mHandler.post(() -> {
            // A response that arrives after cancelUpload is not delivered.
            if(!mCall.isCanceled()) {
                if (mUploadListener != null) {
                    mUploadListener.onSuccess(responseBody);
                }
            }
        });
    }

    private void callFailure(final String msg) {
        // Not gated on cancellation, so a cancel still reaches the listener as a failure message.
        mHandler.post(() -> {
            if (mUploadListener != null) {
                mUploadListener.onFailure(msg);
            }
        });
    }

    private void callProgress(final long writtenLength, final long totalLength) {
        mHandler.post(() -> {
            if(!mCall.isCanceled()) {
                if (mUploadListener != null) {
                    mUploadListener.onProgress(writtenLength, totalLength);
                }
            }
        });
    }

    /**
     * 上传结果回调
     */
    public interface UploadListener {

        void onSuccess(ResponseBody responseBody);

        void onFailure(String msg);

        void onProgress(long writtenLength, long totalLength);
    }

}
