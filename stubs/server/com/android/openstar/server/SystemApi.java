// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是上传、版本接口和协议网页。

package com.android.openstar.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传文件（存在内存里，由 /files/ 提供）、App 版本信息、隐私政策和用户协议的网页
 */
class SystemApi {

    static void register(OpenStarServer server) {
        Store store = server.mStore;

        server.route("upload/upload", request -> {
            Request.Upload upload = request.mFiles.get("file");
            if (upload == null) {
                throw new OpenStarServer.Refusal("请选择要上传的文件");
            }
            int dot = upload.mName.lastIndexOf('.');
            String extension = dot >= 0 && upload.mName.substring(dot).matches("\\.\\w{1,5}") ? upload.mName.substring(dot) : "";
            String name = store.digits(12) + extension;
            store.mFiles.put(name, upload.mBytes);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", server.url() + "/files/" + name);
            request.mMsg = "上传成功";
            return data;
        });

        server.route("user_agreement/getPolicy", request -> new OpenStarServer.Page("隐私政策",
                "<p>开星只为提供家谱、经历、密室等服务收集你填写和上传的信息，不向第三方出售或提供。</p>"
                        + "<p>密室中的内容在你设置的公开日期之前只有输入密码才能查看。</p>"));

        server.route("User_Agreement/index", request -> new OpenStarServer.Page("用户协议",
                "<p>注册开星即表示你同意本协议：请如实填写家族成员的信息，不发布违法或侵犯他人权益的内容。</p>"
                        + "<p>购买的星球和空间永久有效，开星豆可以赠送或提现到支付宝。</p>"));

        server.route("version/searchVersion", request -> {
            List<Map<String, Object>> versions = new ArrayList<>(store.table("version").values());
            Collections.reverse(versions);
            return versions;
        });

        server.route("version/latestVersion", request -> {
            Map<String, Object> latest = null;
            for (Map<String, Object> version : store.table("version").values()) {
                latest = version;
            }
            return latest;
        });
    }
}
