// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这是替身服务器的一次请求。

package com.android.openstar.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一次请求：查询串和表单（urlencoded 或 multipart）里的字段、上传的文件
 */
class Request {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * 上传的文件
     */
    static class Upload {
        final String mName;
        final byte[] mBytes;

        Upload(String name, byte[] bytes) {
            mName = name;
            mBytes = bytes;
        }
    }

    final OpenStarServer mServer;
    final Map<String, String> mParams = new HashMap<>();
    final Map<String, Upload> mFiles = new HashMap<>();
    /**
     * 成功时返回的 msg，接口可以改写
     */
    String mMsg = "操作成功";

    Request(OpenStarServer server, byte[] body, String contentType, String rawQuery) {
        mServer = server;
        parseForm(rawQuery);
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundary != null && contentType.startsWith("multipart/") && boundary.find()) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), "--" + boundary.group(1));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /**
     * 字段值，没有时为 null
     */
    String param(String name) {
        return mParams.get(name);
    }

    /**
     * 字段值，没有或为空时拒绝
     */
    String required(String name, String refusal) {
        String value = mParams.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new OpenStarServer.Refusal(refusal);
        }
        return value.trim();
    }

    /**
     * token 字段对应的会员
     */
    Map<String, Object> member() {
        Map<String, Object> member = mServer.mStore.memberByToken(mParams.get("token"));
        if (member == null) {
            throw new OpenStarServer.Refusal("登录已失效，请重新登录");
        }
        return member;
    }

    /**
     * member_id 字段，没有或为空时为本人的 id
     */
    Object memberId() {
        String memberId = mParams.get("member_id");
        return memberId == null || memberId.isEmpty() ? member().get("id") : memberId;
    }

    /**
     * 某表里 idName 字段所指、key 字段是本人 id 的记录，没有时以 refusal 拒绝
     */
    Map<String, Object> own(String table, String idName, String key, String refusal) {
        Map<String, Object> row = mServer.mStore.table(table).get(mParams.get(idName));
        if (row == null || !member().get("id").equals(row.get(key))) {
            throw new OpenStarServer.Refusal(refusal);
        }
        return row;
    }

    /**
     * rows 的第 page 页（从 1 起，每页 size 条），超出时为空
     */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int size) {
        int from = Math.min(rows.size(), (page - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    mParams.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * body 按 ISO-8859-1 转成字符串，字节一一对应
     */
    private void parseMultipart(String body, String delimiter) {
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length() + 2;
            int headerEnd = body.indexOf("\r\n\r\n", headerStart);
            int next = body.indexOf("\r\n" + delimiter, headerEnd);
            if (body.startsWith("--", start + delimiter.length()) || headerEnd < 0 || next < 0) {
                return;
            }
            String headers = utf8(body.substring(headerStart, headerEnd));
            String content = body.substring(headerEnd + 4, next);
            Matcher name = DISPOSITION_NAME.matcher(headers);
            Matcher fileName = DISPOSITION_FILENAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    mFiles.put(name.group(1), new Upload(fileName.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
                } else {
                    mParams.put(name.group(1), utf8(content));
                }
            }
            start = next + 2;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
