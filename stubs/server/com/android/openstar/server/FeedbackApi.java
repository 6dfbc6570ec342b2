// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是意见反馈接口。

package com.android.openstar.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 意见反馈：记在 "feedback" 表里（member_id、content、images 为逗号分隔的图片地址）
 */
class FeedbackApi {

    static void register(OpenStarServer server) {
        Store store = server.mStore;

        server.route("feedback/create", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("member_id", member.get("id"));
            row.put("content", request.required("content", "请输入反馈内容"));
            row.put("images", request.param("images"));
            row.put("create_time", Store.now());
            store.insert("feedback", row);
            request.mMsg = "提交成功";
            return null;
        });
    }
}
