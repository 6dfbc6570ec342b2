// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是附近的人、搜索、血缘度与亲密度、关注、聊天和系统消息的接口。

package com.android.openstar.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 社交接口。会员记录上的 latitude / longitude 是他最后一次报告的位置；
 * "subscribe" 表：member_id 关注 be_id，is_top 置顶（"1"）；
 * "chat_message" 表：ChatMessage 的键（memberId 为发送人，status 为 unread / read）加上收信人 toId；
 * "message" 表（系统消息，由家谱的申请接口写入）：member_id 为收到的人，is_read 为 "1" 时已读。
 */
class SocialApi {

    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * 每月中星座交替的日子
     */
    private static final int[] CONSTELLATION_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    static void register(OpenStarServer server) {
        Store store = server.mStore;

        server.route("member/searchNearby", request -> {
            Map<String, Object> member = request.member();
            double latitude = Double.parseDouble(request.required("latitude", "无法获取位置"));
            double longitude = Double.parseDouble(request.required("longitude", "无法获取位置"));
            member.put("latitude", latitude);
            member.put("longitude", longitude);
            List<Map<String, Object>> nearby = new ArrayList<>();
            for (Map<String, Object> row : store.table("member").values()) {
                if (row != member && row.get("password") != null && row.get("latitude") != null) {
                    nearby.add(row);
                }
            }
            nearby.sort(Comparator.comparingDouble(row -> Math.hypot((Double) row.get("latitude") - latitude,
                    ((Double) row.get("longitude") - longitude) * Math.cos(Math.toRadians(latitude)))));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : nearby.subList(0, Math.min(100, nearby.size()))) {
                list.add(info(row));
            }
            return list;
        });

        server.route("member/searchMember", request -> {
            Map<String, Object> member = request.member();
            String key = request.required("key", "请输入搜索内容");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : store.table("member").values()) {
                if (row != member && row.get("password") != null && (key.equals(row.get("code"))
                        || contains(row.get("realname"), key) || contains(row.get("nickname"), key))) {
                    list.add(AccountApi.view(row, false));
                }
            }
            return list;
        });

        server.route("member/consanguinityCalc", request -> {
            request.member();
            Map<String, Object> one = store.row("member", request.param("member_id1"), "用户不存在");
            Map<String, Object> two = store.row("member", request.param("member_id2"), "用户不存在");
            Map<Object, Integer> ancestors1 = ancestors(store, one);
            Map<Object, Integer> ancestors2 = ancestors(store, two);
            Set<Object> common = new HashSet<>(ancestors1.keySet());
            common.retainAll(ancestors2.keySet());
            double value = 0;
            List<String> descriptions = new ArrayList<>();
            for (Object id : common) {
                Map<String, Object> ancestor = store.table("member").get(id);
                // 只算最近的共同祖先：更远的祖先经由它们相连
                boolean nearest = true;
                for (Object other : common) {
                    if (other != id && ancestors(store, store.table("member").get(other)).containsKey(id)) {
                        nearest = false;
                    }
                }
                if (nearest) {
                    value += Math.pow(0.5, ancestors1.get(id) + ancestors2.get(id));
                    descriptions.add("共同祖先：" + AccountApi.displayName(ancestor) + "，与" + AccountApi.displayName(one) + "相隔"
                            + ancestors1.get(id) + "代，与" + AccountApi.displayName(two) + "相隔" + ancestors2.get(id) + "代");
                }
            }
            if (descriptions.isEmpty()) {
                descriptions.add("家谱中没有找到" + AccountApi.displayName(one) + "和" + AccountApi.displayName(two) + "的共同祖先");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("value", percent(value));
            data.put("description_list", descriptions);
            return data;
        });

        server.route("member/intimacyCalc", request -> {
            request.member();
            Map<String, Object> one = store.row("member", request.param("member_id1"), "用户不存在");
            Map<String, Object> two = store.row("member", request.param("member_id2"), "用户不存在");
            double value = 0;
            // 地区、标签、年龄、星座各占四分之一
            if (same(one, two, "province")) {
                value += same(one, two, "city") ? 0.25 : 0.125;
            }
            Set<String> tags1 = tags(one);
            Set<String> tags2 = tags(two);
            Set<String> all = new HashSet<>(tags1);
            all.addAll(tags2);
            tags1.retainAll(tags2);
            value += all.isEmpty() ? 0 : 0.25 * tags1.size() / all.size();
            LocalDate birthday1 = Store.birthday(one.get("birthday"));
            LocalDate birthday2 = Store.birthday(two.get("birthday"));
            if (birthday1 != null && birthday2 != null) {
                int years = Math.abs(Period.between(birthday1, birthday2).getYears());
                value += 0.25 * Math.max(0, 20 - years) / 20;
            }
            Object constellation = info(one).get("constellation");
            value += constellation != null && constellation.equals(info(two).get("constellation")) ? 0.25 : 0;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("value", percent(value));
            data.put("member_info1", info(one));
            data.put("member_info2", info(two));
            return data;
        });

        server.route("subscribe/Subscribe", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.row("member", request.param("be_id"), "用户不存在");
            if (target == member) {
                throw new OpenStarServer.Refusal("不能关注自己");
            }
            if (subscription(store, member, target.get("id")) != null) {
                throw new OpenStarServer.Refusal("已关注");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("member_id", member.get("id"));
            row.put("be_id", target.get("id"));
            row.put("is_top", "0");
            row.put("create_time", Store.now());
            store.insert("subscribe", row);
            return null;
        });

        server.route("subscribe/cancelSubscribe", request -> {
            Map<String, Object> row = subscription(store, request.member(), request.param("be_id"));
            if (row == null) {
                throw new OpenStarServer.Refusal("未关注该用户");
            }
            store.table("subscribe").remove(row.get("id"));
            return null;
        });

        server.route("subscribe/searchSubscribe", request -> {
            Map<String, Object> member = request.member();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : store.table("subscribe").values()) {
                Map<String, Object> target = store.table("member").get(row.get("be_id"));
                if (member.get("id").equals(row.get("member_id")) && target != null) {
                    Map<String, Object> item = new LinkedHashMap<>(row);
                    item.put("member", info(target));
                    list.add(item);
                }
            }
            list.sort(Comparator.comparing(item -> !"1".equals(item.get("is_top"))));
            return list;
        });

        server.route("subscribe/setIsTop", setTop("1"));
        server.route("subscribe/cancelIsTop", setTop("0"));

        server.route("member/searchChat", request -> {
            Map<String, Object> member = request.member();
            Map<Object, Map<String, Object>> chats = new LinkedHashMap<>();
            for (Map<String, Object> row : store.table("chat_message").values()) {
                boolean sent = member.get("id").equals(row.get("memberId"));
                if (!sent && !member.get("id").equals(row.get("toId"))) {
                    continue;
                }
                Map<String, Object> other = store.table("member").get(sent ? row.get("toId") : row.get("memberId"));
                Map<String, Object> chat = chats.remove(other.get("id"));
                if (chat == null) {
                    chat = new LinkedHashMap<>();
                    chat.put("id", other.get("id"));
                    chat.put("displayName", AccountApi.displayName(other));
                    chat.put("unRead", 0);
                }
                if (!sent && "unread".equals(row.get("status"))) {
                    chat.put("unRead", (Integer) chat.get("unRead") + 1);
                }
                chat.put("lastMessage", row);
                chats.put(other.get("id"), chat);
            }
            List<Map<String, Object>> list = new ArrayList<>(chats.values());
            Collections.reverse(list);
            return list;
        });

        server.route("member/searchChatMessage", request -> {
            Map<String, Object> member = request.member();
            Object other = store.row("member", request.param("memberId"), "用户不存在").get("id");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : store.table("chat_message").values()) {
                if (member.get("id").equals(row.get("memberId")) && other.equals(row.get("toId"))
                        || other.equals(row.get("memberId")) && member.get("id").equals(row.get("toId"))) {
                    list.add(0, row);
                }
            }
            return page(request, list);
        });

        server.route("member/sendChatMessage", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.row("member", request.param("memberId"), "用户不存在");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("memberId", member.get("id"));
            row.put("toId", target.get("id"));
            row.put("message", request.required("message", "请输入消息内容"));
            row.put("status", "unread");
            row.put("createTime", Store.now());
            return store.insert("chat_message", row);
        });

        server.route("member/readChatMessage", request -> {
            Map<String, Object> member = request.member();
            int count = 0;
            for (Map<String, Object> row : store.table("chat_message").values()) {
                if (member.get("id").equals(row.get("toId")) && row.get("memberId").equals(request.param("memberId"))
                        && "unread".equals(row.get("status"))) {
                    row.put("status", "read");
                    row.put("readTime", System.currentTimeMillis());
                    count++;
                }
            }
            return String.valueOf(count);
        });

        server.route("member/deleteChatMessage", request -> {
            Map<String, Object> row = request.own("chat_message", "id", "memberId", "只能删除自己发送的消息");
            if (row.get("readTime") != null && System.currentTimeMillis() - (Long) row.get("readTime") >= 24 * 3600 * 1000L) {
                throw new OpenStarServer.Refusal("对方已读超过24小时的消息不能删除");
            }
            store.table("chat_message").remove(row.get("id"));
            request.mMsg = "删除成功";
            return null;
        });

        server.route("member/searchUnMessageCount", request -> {
            Map<String, Object> member = request.member();
            int count = unreadMessages(store, member).size();
            for (Map<String, Object> row : store.table("chat_message").values()) {
                if (member.get("id").equals(row.get("toId")) && "unread".equals(row.get("status"))) {
                    count++;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", count);
            return data;
        });

        server.route("member/getUnReadSystemMessageNum", request -> unreadMessages(store, request.member()).size());

        server.route("member/searchMessage", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", page(request, messages(store, request.member())));
            return data;
        });

        server.route("member/readMessage", request -> {
            for (Map<String, Object> row : page(request, messages(store, request.member()))) {
                row.put("is_read", "1");
            }
            return null;
        });

        server.route("member/deleteMessage", request -> {
            List<Map<String, Object>> own = messages(store, request.member());
            for (String id : request.required("messageIds", "请选择要删除的消息").split(",")) {
                Map<String, Object> row = store.table("message").get(id);
                if (!own.contains(row)) {
                    throw new OpenStarServer.Refusal("消息不存在");
                }
                store.table("message").remove(id);
            }
            request.mMsg = "删除成功";
            return null;
        });
    }

    /**
     * FamilyInfo 的键：会员记录加上显示名和星座
     */
    private static Map<String, Object> info(Map<String, Object> member) {
        Map<String, Object> info = AccountApi.view(member, false);
        info.put("autoName", info.get("displayName"));
        info.put("generateDisplayName", info.get("displayName"));
        LocalDate birthday = Store.birthday(member.get("birthday"));
        if (birthday != null) {
            int month = birthday.getMonthValue() - 1;
            info.put("constellation", CONSTELLATIONS[birthday.getDayOfMonth() < CONSTELLATION_DAYS[month] ? month : month + 1]);
        }
        return info;
    }

    /**
     * 两人的某个字段都已填写且相同
     */
    private static boolean same(Map<String, Object> one, Map<String, Object> two, String key) {
        return one.get(key) != null && !"".equals(one.get(key)) && one.get(key).equals(two.get(key));
    }

    private static boolean contains(Object value, String key) {
        return value != null && value.toString().contains(key);
    }

    /**
     * 本人和家谱里的（生身）祖先 -> 相隔的代数（取最近的一条路）
     */
    private static Map<Object, Integer> ancestors(Store store, Map<String, Object> member) {
        Map<Object, Integer> ancestors = new HashMap<>();
        List<Map<String, Object>> generation = Arrays.asList(member);
        for (int distance = 0; !generation.isEmpty(); distance++) {
            List<Map<String, Object>> parents = new ArrayList<>();
            for (Map<String, Object> row : generation) {
                if (ancestors.putIfAbsent(row.get("id"), distance) == null) {
                    for (String key : new String[]{"father_id", "mother_id"}) {
                        Map<String, Object> parent = store.table("member").get(row.get(key));
                        if (parent != null) {
                            parents.add(parent);
                        }
                    }
                }
            }
            generation = parents;
        }
        return ancestors;
    }

    private static String percent(double value) {
        return Math.round(value * 10000) / 100.0 + "%";
    }

    private static Set<String> tags(Map<String, Object> member) {
        Set<String> tags = new HashSet<>();
        for (String tag : String.valueOf(member.getOrDefault("tags", "")).split("[,，]")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    /**
     * 置顶或取消置顶我的一条关注
     */
    private static OpenStarServer.Handler setTop(String isTop) {
        return request -> {
            Map<String, Object> row = request.own("subscribe", "id", "member_id", "未关注该用户");
            row.put("is_top", isTop);
            return null;
        };
    }

    private static Map<String, Object> subscription(Store store, Map<String, Object> member, Object beId) {
        for (Map<String, Object> row : store.table("subscribe").values()) {
            if (member.get("id").equals(row.get("member_id")) && row.get("be_id").equals(beId)) {
                return row;
            }
        }
        return null;
    }

    /**
     * 发给我的系统消息，从新到旧
     */
    private static List<Map<String, Object>> messages(Store store, Map<String, Object> member) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : store.table("message").values()) {
            if (member.get("id").equals(row.get("member_id"))) {
                list.add(0, row);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> unreadMessages(Store store, Map<String, Object> member) {
        List<Map<String, Object>> list = messages(store, member);
        list.removeIf(row -> "1".equals(row.get("is_read")));
        return list;
    }

    /**
     * 按 page、row 分页
     */
    private static List<Map<String, Object>> page(Request request, List<Map<String, Object>> rows) {
        int page = Integer.parseInt(request.required("page", "缺少页码"));
        int size = Integer.parseInt(request.required("row", "缺少每页条数"));
        return new ArrayList<>(Request.page(rows, page, size));
    }
}
