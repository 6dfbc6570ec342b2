/*
 * Streams a file as an OkHttp request body and reports the cumulative bytes written after each
 * chunk. contentLength is the file size, and writeTo copies the file through Okio in chunks of up
 * to 8 KiB, calling the listener after each one.
 */
package com.android.openstar.utils;

import com.android.openstar.listener.IOnProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传文件的请求体，写出时回调上传进度（在请求所在的线程回调）
 */
public class OnProgressRequestBody extends RequestBody {

    private static final long SEGMENT_SIZE = 8 * 1024;

    private final MediaType mContentType;
    private final File mFile;
    private final IOnProgressListener mListener;

    private OnProgressRequestBody(MediaType contentType, File file, IOnProgressListener listener) {
        mContentType = contentType;
        mFile = file;
        mListener = listener;
    }

    public static RequestBody create(MediaType contentType, File file, IOnProgressListener listener) {
        return new OnProgressRequestBody(contentType, file, listener);
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // total is read again on each writeTo and current restarts at 0, so a repeated write
        // reports progress from zero again.
        long total = contentLength();
        long current = 0;
        try (Source source = Okio.source(mFile)) {
            long read;
            // Reads straight into the sink's buffer, at most 8192 bytes at a time: a 20000-byte
            // file reports, for example, 8192, 16384, then 20000 out of 20000.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                current += read;
                // Flushing each chunk before reporting makes the progress follow what has left the
                // buffer, not only what was read from the file.
                sink.flush();
                mListener.onProgress(current, total);
            }
        }
    }
}
