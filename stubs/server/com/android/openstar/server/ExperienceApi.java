// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是经历（足迹）的接口：发表、点赞、评论、未读消息、关注的动态。

package com.android.openstar.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 经历接口。表 "experience" 的记录键即 ExperienceInfo 的字段（photos 为 [{url, video_url}]）；
 * 点赞在 "experience_thumb"、评论在 "experience_comment"（experience_id、member_id、create_time，
 * 另有 read 字段："1" 为作者已读）；"experience_seen" 按会员 id 记着他最后一次清除未读的时间（关注的动态计数用）。
 * 关注关系读 SocialApi 的 "subscribe" 表（member_id 关注 be_id）。
 */
class ExperienceApi {

    static void register(OpenStarServer server) {
        Store store = server.mStore;

        server.route("experience/searchExperience", request -> {
            Map<String, Object> member = request.member();
            Object target = request.memberId();
            String year = request.param("year");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : store.table("experience").values()) {
                if (target.equals(row.get("member_id"))
                        && (year == null || ((String) row.get("create_time")).startsWith(year))) {
                    rows.add(row);
                }
            }
            return listOf(store, page(request, rows), member);
        });

        server.route("experience/searchSubExperience", request -> {
            Map<String, Object> member = request.member();
            return listOf(store, page(request, followedExperiences(store, member)), member);
        });

        server.route("experience/getSubExperienceCount", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> seen = store.table("experience_seen").get(member.get("id"));
            int count = 0;
            for (Map<String, Object> row : followedExperiences(store, member)) {
                if (seen == null || ((String) row.get("create_time")).compareTo((String) seen.get("time")) > 0) {
                    count++;
                }
            }
            return count;
        });

        server.route("experience/createExperienceV2", request -> {
            List<Map<String, Object>> photos = new ArrayList<>();
            String json = request.param("photos");
            if (json != null && !json.isEmpty()) {
                List<Map<String, Object>> uploads = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {
                }.getType());
                for (Map<String, Object> upload : uploads) {
                    photos.add(photo(upload.get("url"), upload.get("video_url")));
                }
            }
            return createExperience(store, request, photos);
        });

        server.route("experience/createExperience", request -> {
            List<Map<String, Object>> photos = new ArrayList<>();
            String urls = request.param("photos");
            if (urls != null && !urls.isEmpty()) {
                for (String url : urls.split(",")) {
                    photos.add(photo(url, null));
                }
            }
            return createExperience(store, request, photos);
        });

        server.route("experience/deleteExperience", request -> {
            Map<String, Object> experience = store.row("experience", request.required("id", "参数错误"), "经历不存在");
            if (!ownsPoster(store, request.member(), experience)) {
                throw new OpenStarServer.Refusal("无权删除该经历");
            }
            store.table("experience").remove(experience.get("id"));
            store.table("experience_thumb").values().removeIf(row -> experience.get("id").equals(row.get("experience_id")));
            store.table("experience_comment").values().removeIf(row -> experience.get("id").equals(row.get("experience_id")));
            request.mMsg = "删除成功";
            return null;
        });

        server.route("experience/createThumb", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> experience = store.row("experience", request.param("experience_id"), "经历不存在");
            if (thumb(store, experience, member) != null) {
                throw new OpenStarServer.Refusal("已经赞过了");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("experience_id", experience.get("id"));
            row.put("member_id", member.get("id"));
            row.put("read", member.get("id").equals(experience.get("member_id")) ? "1" : "0");
            row.put("create_time", Store.now());
            store.insert("experience_thumb", row);
            request.mMsg = "点赞成功";
            return null;
        });

        server.route("experience/deleteThumb", request -> {
            Map<String, Object> thumb = thumb(store, store.row("experience", request.param("experience_id"), "经历不存在"), request.member());
            if (thumb == null) {
                throw new OpenStarServer.Refusal("还没有赞过");
            }
            store.table("experience_thumb").remove(thumb.get("id"));
            request.mMsg = "已取消";
            return null;
        });

        server.route("experience/createComment", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> experience = store.row("experience", request.param("experience_id"), "经历不存在");
            String content = request.required("content", "评论内容不能为空");
            String commentId = request.param("comment_id");
            if (commentId == null || commentId.isEmpty()) {
                commentId = "0";
            } else if (!"0".equals(commentId) && store.table("experience_comment").get(commentId) == null) {
                throw new OpenStarServer.Refusal("回复的评论不存在");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("experience_id", experience.get("id"));
            row.put("member_id", member.get("id"));
            row.put("content", content);
            row.put("comment_id", commentId);
            row.put("read", member.get("id").equals(experience.get("member_id")) ? "1" : "0");
            row.put("create_time", Store.now());
            store.insert("experience_comment", row);
            request.mMsg = "评论成功";
            return comment(store, row);
        });

        server.route("experience/deleteComment", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> comment = store.row("experience_comment", request.param("id"), "评论不存在");
            if (!member.get("id").equals(comment.get("member_id"))) {
                throw new OpenStarServer.Refusal("只能删除自己的评论");
            }
            store.table("experience_comment").remove(comment.get("id"));
            request.mMsg = "删除成功";
            return null;
        });

        server.route("experience/searchUnReadCount", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", unread(store, request.member()).size());
            return data;
        });

        server.route("experience/searchUnReadContent", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : unread(store, request.member())) {
                Map<String, Object> experience = store.table("experience").get(row.get("experience_id"));
                Map<String, Object> item = new LinkedHashMap<>();
                Map<String, Object> content = new LinkedHashMap<>(row);
                content.put("member", AccountApi.view(store.table("member").get(row.get("member_id")), false));
                boolean isComment = row.containsKey("content");
                item.put("type", isComment ? "COMMENT" : "THUMB");
                item.put(isComment ? "comments" : "thumbs", content);
                item.put("experience", experience);
                list.add(item);
            }
            Collections.reverse(list);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            return data;
        });

        server.route("experience/cleanUnRead", request -> {
            Map<String, Object> member = request.member();
            for (Map<String, Object> row : unread(store, member)) {
                row.put("read", "1");
            }
            Map<String, Object> seen = new LinkedHashMap<>();
            seen.put("time", Store.now());
            store.table("experience_seen").put((String) member.get("id"), seen);
            return null;
        });
    }

    private static Map<String, Object> photo(Object url, Object videoUrl) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("url", url);
        photo.put("video_url", videoUrl);
        return photo;
    }

    /**
     * 为本人或本人建立的亲人发表经历
     */
    private static Object createExperience(Store store, Request request, List<Map<String, Object>> photos) {
        Map<String, Object> member = request.member();
        String content = request.param("content");
        if ((content == null || content.trim().isEmpty()) && photos.isEmpty()) {
            throw new OpenStarServer.Refusal("发表内容不能为空");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("member_id", request.memberId());
        if (!ownsPoster(store, member, row)) {
            throw new OpenStarServer.Refusal("无权为该成员发表经历");
        }
        row.put("content", content == null ? "" : content);
        row.put("address", request.param("address"));
        row.put("lat", request.param("lat"));
        row.put("lnt", request.param("lnt"));
        row.put("photos", photos);
        row.put("create_time", Store.now());
        store.insert("experience", row);
        request.mMsg = "发表成功";
        return null;
    }

    /**
     * 经历的发表人是本人，或本人建立的亲人
     */
    private static boolean ownsPoster(Store store, Map<String, Object> member, Map<String, Object> experience) {
        Map<String, Object> poster = store.table("member").get(experience.get("member_id"));
        return poster != null && Store.canEdit(member, poster);
    }

    private static Map<String, Object> thumb(Store store, Map<String, Object> experience, Map<String, Object> member) {
        for (Map<String, Object> row : store.table("experience_thumb").values()) {
            if (experience.get("id").equals(row.get("experience_id")) && member.get("id").equals(row.get("member_id"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * 别人在我的经历上未读的评论和点赞，按先后（id 全局递增）
     */
    private static List<Map<String, Object>> unread(Store store, Map<String, Object> member) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String table : new String[]{"experience_comment", "experience_thumb"}) {
            for (Map<String, Object> row : store.table(table).values()) {
                Map<String, Object> experience = store.table("experience").get(row.get("experience_id"));
                if ("0".equals(row.get("read")) && member.get("id").equals(experience.get("member_id"))) {
                    rows.add(row);
                }
            }
        }
        rows.sort((a, b) -> Integer.parseInt((String) a.get("id")) - Integer.parseInt((String) b.get("id")));
        return rows;
    }

    /**
     * 我关注的会员的经历
     */
    private static List<Map<String, Object>> followedExperiences(Store store, Map<String, Object> member) {
        List<Object> followed = new ArrayList<>();
        for (Map<String, Object> row : store.table("subscribe").values()) {
            if (member.get("id").equals(row.get("member_id"))) {
                followed.add(row.get("be_id"));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.table("experience").values()) {
            if (followed.contains(row.get("member_id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * 从新到旧，按 page、row 分页
     */
    private static List<Map<String, Object>> page(Request request, List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        int page = Integer.parseInt(request.param("page") == null ? "1" : request.param("page"));
        int size = Integer.parseInt(request.param("row") == null ? "10" : request.param("row"));
        return Request.page(rows, page, size);
    }

    /**
     * ListInfo：{data: [ExperienceInfo]}
     */
    private static Map<String, Object> listOf(Store store, List<Map<String, Object>> rows, Map<String, Object> member) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(view(store, row, member));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", list);
        return data;
    }

    /**
     * ExperienceInfo：记录加上发表人、点赞、评论和我是否已赞
     */
    static Map<String, Object> view(Store store, Map<String, Object> experience, Map<String, Object> member) {
        Map<String, Object> info = new LinkedHashMap<>(experience);
        info.put("member", AccountApi.view(store.table("member").get(experience.get("member_id")), false));
        List<Map<String, Object>> thumbs = new ArrayList<>();
        for (Map<String, Object> row : store.table("experience_thumb").values()) {
            if (experience.get("id").equals(row.get("experience_id"))) {
                Map<String, Object> thumb = new LinkedHashMap<>(row);
                thumb.put("member", AccountApi.view(store.table("member").get(row.get("member_id")), false));
                thumbs.add(thumb);
            }
        }
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> row : store.table("experience_comment").values()) {
            if (experience.get("id").equals(row.get("experience_id"))) {
                comments.add(comment(store, row));
            }
        }
        info.put("thumbs", thumbs);
        info.put("comments", comments);
        info.put("like", thumb(store, experience, member) != null);
        return info;
    }

    /**
     * ExperienceCommentInfo：评论加上评论人和所回复的评论
     */
    private static Map<String, Object> comment(Store store, Map<String, Object> row) {
        Map<String, Object> comment = new LinkedHashMap<>(row);
        comment.put("member", AccountApi.view(store.table("member").get(row.get("member_id")), false));
        Map<String, Object> replied = store.table("experience_comment").get(row.get("comment_id"));
        if (replied != null) {
            comment.put("comment", comment(store, replied));
        }
        return comment;
    }
}
