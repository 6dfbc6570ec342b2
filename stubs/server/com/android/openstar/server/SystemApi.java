// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是上传和版本接口。

package com.android.openstar.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传文件（存在内存里，由 /files/ 提供）和 App 版本信息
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
