// 阿里云 OSS 的替身（stand-in）：真实的 OSS 服务在这里无法获得，这个进程内的小服务器（OkHttp 的 MockWebServer，
// 它照原样保留响应头的大小写，OSS SDK 按 "Content-Type" 查找）回答 SDK 断点续传所用的分片上传，
// 保存文件，并在返回的地址上提供它。不校验签名。

package com.android.openstar.server;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * 路径为 /bucket/object（以 IP 为 endpoint 时 SDK 用这种写法）：
 * POST ?uploads 开始分片上传，PUT ?partNumber&uploadId 上传一片，POST ?uploadId 按所列分片合成文件，
 * DELETE ?uploadId 放弃，GET 取回文件。
 */
public class OssServer extends Dispatcher {

    private static final Pattern PART_NUMBER = Pattern.compile("<PartNumber>(\\d+)</PartNumber>");

    private final MockWebServer mServer = new MockWebServer();
    // 文件：路径 -> 内容
    private final Map<String, byte[]> mObjects = new HashMap<>();
    // 进行中的分片上传：uploadId -> (分片号 -> 内容)
    private final Map<String, TreeMap<Integer, byte[]>> mUploads = new HashMap<>();
    private int mNextUploadId;

    /**
     * 在空闲端口启动
     */
    public static OssServer start() {
        OssServer oss = new OssServer();
        oss.mServer.setDispatcher(oss);
        try {
            oss.mServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return oss;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getPort();
    }

    /**
     * 上传完成的文件的内容（url 为返回的 Location），没有时为 null
     */
    public synchronized byte[] object(String url) {
        return mObjects.get(HttpUrl.get(url).encodedPath());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String uploadId = url.queryParameter("uploadId");
        TreeMap<Integer, byte[]> parts = uploadId == null ? null : mUploads.get(uploadId);
        if (uploadId != null && parts == null) {
            return error(404, "NoSuchUpload");
        }
        // Never checks that the bucket exists, where OSS would answer NoSuchBucket.
        String[] bucketAndKey = path.substring(1).split("/", 2);
        switch (request.getMethod()) {
            case "POST":
                if (url.queryParameterNames().contains("uploads")) {
                    String id = String.valueOf(++mNextUploadId);
                    mUploads.put(id, new TreeMap<>());
                    return xml("<InitiateMultipartUploadResult><Bucket>" + bucketAndKey[0] + "</Bucket><Key>" + bucketAndKey[1]
                            + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                if (parts == null) {
                    return error(400, "InvalidRequest");
                }
                Buffer object = new Buffer();
                // Joins the parts in the order listed and checks only that each exists. Unlike
                // OSS, it does not check the listed ETags, ascending order or minimum part size.
                Matcher listed = PART_NUMBER.matcher(request.getBody().readUtf8());
                while (listed.find()) {
                    byte[] part = parts.get(Integer.valueOf(listed.group(1)));
                    if (part == null) {
                        return error(400, "InvalidPart");
                    }
                    object.write(part);
                }
                byte[] bytes = object.readByteArray();
                mObjects.put(path, bytes);
                mUploads.remove(uploadId);
                return xml("<CompleteMultipartUploadResult><Location>" + url() + path + "</Location><Bucket>" + bucketAndKey[0]
                        + "</Bucket><Key>" + bucketAndKey[1] + "</Key><ETag>\"" + md5(bytes) + "\"</ETag></CompleteMultipartUploadResult>");
            case "PUT":
                // Refuses a PUT without an uploadId, so plain single-request uploads that OSS
                // accepts fail here.
                if (parts == null) {
                    return error(400, "InvalidRequest");
                }
                byte[] part = request.getBody().readByteArray();
                parts.put(Integer.valueOf(url.queryParameter("partNumber")), part);
                return new MockResponse().setHeader("ETag", "\"" + md5(part) + "\"");
            case "DELETE":
                mUploads.remove(uploadId);
                return new MockResponse().setResponseCode(204);
            case "GET":
                byte[] stored = mObjects.get(path);
                return stored == null ? error(404, "NoSuchKey")
                        : new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(stored));
            default:
                return error(405, "MethodNotAllowed");
        }
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static MockResponse error(int status, String code) {
        return xml("<Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>").setResponseCode(status);
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
