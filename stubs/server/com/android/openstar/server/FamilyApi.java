// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是家谱和亲属的接口。

package com.android.openstar.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 家谱接口。亲属是 "member" 表的记录（和会员同表，也有开星号），家谱关系是记录上的键：
 * <ul>
 * <li>father_id / mother_id：父亲、母亲的 id；foster_father_id / foster_mother_id：养父、养母的 id</li>
 * <li>spouse_ids：配偶 id 的列表（双方互记）；divoced：婚姻状况 1 在婚 2 离婚 3 未知 4 未选择 5 丧偶</li>
 * <li>子女：father_id 或 mother_id 等于本人 id 的记录；兄弟姐妹：父亲或母亲相同的记录</li>
 * <li>owner：可以编辑的会员 id（会员自己的记录是自己，亲属先是创建者，可移交）；creator：创建者 id</li>
 * </ul>
 * 一个会员的家谱是从本人沿这些关系能走到的全部记录，所以经同意关联的会员在双方家谱里是同一个节点。
 * 请求记在 "message" 表：member_id（收到的人）、from_id（申请人）、type（APPLY 认亲 / INHERIT 继承）、
 * message、status（WAIT / PASS / FAIL）、create_time，以及同意时要用的 node_id（关联到谁）、relative（关系）、
 * target_id（被关联的会员）、spouse_id（子女的另一方父母）。
 */
class FamilyApi {

    private static final String[] PARENT_KEYS = {"father_id", "mother_id", "foster_father_id", "foster_mother_id"};

    static void register(OpenStarServer server) {
        Store store = server.mStore;

        server.route("member/getTree", request -> {
            Map<String, Object> member = request.member();
            Set<Object> ancestors = new LinkedHashSet<>();
            for (Map<String, Object> row = member; row != null; row = store.table("member").get(row.get("father_id"))) {
                ancestors.add(row.get("id"));
            }
            List<Map<String, Object>> tree = new ArrayList<>();
            for (Map<String, Object> row : family(store, member)) {
                Map<String, Object> node = AccountApi.view(row, row == member);
                node.put("name", node.get("displayName"));
                node.put("is_source", row == member);
                node.put("is_ancestry", ancestors.contains(row.get("id")));
                tree.add(node);
            }
            return tree;
        });

        // 迁移地图：家谱里每个成员的出生地和现居地
        server.route("member/familyMovingMap", request -> {
            Map<String, Object> member = request.member();
            StringBuilder list = new StringBuilder("<ul>");
            for (Map<String, Object> row : family(store, member)) {
                Map<String, Object> view = AccountApi.view(row, row == member);
                list.append("<li>").append(view.get("displayName"))
                        .append("：出生地 ").append(row.get("province") == null ? "未填写" : "" + row.get("province") + row.get("city") + row.get("area"))
                        .append("，现居 ").append(view.get("liveAddress") == null ? "未填写" : view.get("liveAddress"))
                        .append("</li>");
            }
            return new OpenStarServer.Page("迁移地图", list.append("</ul>").toString());
        });

        server.route("member/getMemberTreeInfo", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.row("member", request.param("member_id"), "成员不存在");
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("member", info(store, member, target));
            list.put("parents", infos(store, member, Arrays.asList(target.get("father_id"), target.get("mother_id"))));
            list.put("fparents", infos(store, member, Arrays.asList(target.get("foster_father_id"), target.get("foster_mother_id"))));
            list.put("spouses", infos(store, member, spouseIds(target)));
            List<Object> childIds = new ArrayList<>();
            for (Map<String, Object> child : children(store, target)) {
                childIds.add(child.get("id"));
            }
            list.put("childs", infos(store, member, childIds));
            List<Object> siblingIds = new ArrayList<>();
            for (Map<String, Object> row : store.table("member").values()) {
                if (row != target && (same(row, target, "father_id") || same(row, target, "mother_id"))) {
                    siblingIds.add(row.get("id"));
                }
            }
            list.put("bs", infos(store, member, siblingIds));
            return list;
        });

        server.route("member/createRelative", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> node = store.editable(member, request.param("member_id"), "您无权修改该成员");
            String relative = request.required("relative", "请选择关系");
            relativeName(relative); // 关系不正确时拒绝
            String targetId = request.param("orgnial_id");
            if (targetId != null && !targetId.isEmpty()) {
                Map<String, Object> target = store.row("member", targetId, "成员不存在");
                Map<String, Object> message = message(store, target, member, "APPLY",
                        AccountApi.displayName(member) + " 申请将你添加为 " + AccountApi.displayName(node) + " 的" + relativeName(relative));
                message.put("node_id", node.get("id"));
                message.put("relative", relative);
                message.put("target_id", targetId);
                message.put("spouse_id", request.param("spouseId"));
                request.mMsg = "申请已发送";
                return null;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("realname", request.required("realname", "请输入姓名"));
            row.put("code", store.newCode());
            row.put("has_star", "0");
            AccountApi.copyFields(request, row);
            row.put("owner", member.get("id"));
            row.put("creator", member.get("id"));
            row.put("create_time", Store.now());
            store.insert("member", row);
            link(store, node, relative, row, request.param("spouseId"));
            request.mMsg = "添加成功";
            return AccountApi.view(row, false);
        });

        server.route("member/deleteRelative", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.editable(member, request.param("member_id"), "您无权修改该成员");
            if (target == member) {
                throw new OpenStarServer.Refusal("不能删除自己");
            }
            store.table("member").remove(target.get("id"));
            for (Map<String, Object> row : store.table("member").values()) {
                unlink(row, target);
            }
            request.mMsg = "删除成功";
            return null;
        });

        server.route("member/searchMemberByCode", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.find("member", "code", request.required("kxcode", "请输入开星号"));
            if (target == null || target.get("password") == null) {
                throw new OpenStarServer.Refusal("该开星号不存在");
            }
            if (target == member) {
                throw new OpenStarServer.Refusal("不能添加自己");
            }
            return info(store, member, target);
        });

        server.route("member/passAddMember", request -> {
            Map<String, Object> message = answer(store, request, "APPLY");
            link(store, store.row("member", message.get("node_id"), "成员不存在"), (String) message.get("relative"),
                    store.row("member", message.get("target_id"), "成员不存在"), (String) message.get("spouse_id"));
            message.put("status", "PASS");
            return null;
        });

        server.route("member/rejectAddMember", request -> {
            answer(store, request, "APPLY").put("status", "FAIL");
            return null;
        });

        server.route("member/applyInheritMember", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> node = store.editable(member, request.param("member_id"), "您无权修改该成员");
            String relative = request.required("relative", "请选择关系类型");
            Map<String, Object> target = store.find("member", "code", request.required("code", "请输入开星号"));
            if (target == null || target == node) {
                throw new OpenStarServer.Refusal("该开星号不存在");
            }
            Map<String, Object> message = message(store, target, member, "INHERIT",
                    AccountApi.displayName(member) + " 申请继承族谱：你是 " + AccountApi.displayName(node) + " 的" + relativeName(relative));
            message.put("node_id", node.get("id"));
            message.put("relative", relative);
            message.put("target_id", target.get("id"));
            request.mMsg = "申请成功";
            return null;
        });

        server.route("member/passInheritMember", request -> {
            Map<String, Object> message = answer(store, request, "INHERIT");
            Map<String, Object> node = store.row("member", message.get("node_id"), "成员不存在");
            Map<String, Object> target = store.row("member", message.get("target_id"), "成员不存在");
            String relative = (String) message.get("relative");
            if ("BROTHER".equals(relative) || "SISTER".equals(relative)) {
                node.put("father_id", target.get("father_id"));
                node.put("mother_id", target.get("mother_id"));
            } else {
                link(store, node, relative, target, null);
            }
            message.put("status", "PASS");
            return null;
        });

        server.route("member/rejectInheritMember", request -> {
            answer(store, request, "INHERIT").put("status", "FAIL");
            return null;
        });

        server.route("member/cancelInheritMember", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> node = store.editable(member, request.param("member_id"), "您无权修改该成员");
            Map<String, Object> target = store.find("member", "code", request.required("code", "请输入开星号"));
            boolean sibling = target != null && target.get("father_id") != null && same(node, target, "father_id");
            if (target == null || !unlink(node, target) && !sibling) {
                throw new OpenStarServer.Refusal("没有继承该开星号的族谱");
            }
            if (sibling) {
                node.remove("father_id");
                node.remove("mother_id");
            }
            request.mMsg = "已撤销";
            return null;
        });

        server.route("member/updateTransferByMobile", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.editable(member, request.param("member_id"), "您无权修改该成员");
            String mobile = request.required("mobile", "请输入新用户的手机号码");
            if (!mobile.matches("1\\d{10}")) {
                throw new OpenStarServer.Refusal("手机号格式不正确");
            }
            if (target.get("password") != null) {
                throw new OpenStarServer.Refusal("该成员已有账号，不能移交");
            }
            if (store.find("member", "mobile", mobile) != null) {
                throw new OpenStarServer.Refusal("该手机号已注册");
            }
            String password = store.digits(6);
            target.put("mobile", mobile);
            target.put("password", password);
            target.put("owner", target.get("id"));
            // 短信：开星号和随机密码
            store.mLastSmsCodes.put(mobile, password);
            System.out.println("sms to " + mobile + ": 开星号 " + target.get("code") + " 密码 " + password);
            return null;
        });

        server.route("member/searchHasStarMember", request -> {
            Map<String, Object> member = request.member();
            String keyword = request.required("keyword", "请输入开星号或用户名");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : store.table("member").values()) {
                if (row != member && "1".equals(row.get("has_star"))
                        && (keyword.equals(row.get("code")) || String.valueOf(AccountApi.displayName(row)).contains(keyword))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("code", row.get("code"));
                    item.put("realname", AccountApi.displayName(row));
                    item.put("avatar", row.get("avatar"));
                    found.add(item);
                }
            }
            int rows = Math.max(1, Integer.parseInt(request.required("row", "参数错误")));
            int page = Math.max(1, Integer.parseInt(request.required("page", "参数错误")));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", Request.page(found, page, rows));
            return data;
        });

        server.route("member/transferOwner", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.editable(member, request.param("member_id"), "您无权修改该成员");
            Map<String, Object> owner = store.find("member", "code", request.required("ownerCode", "请选择移交的用户"));
            if (owner == null || !"1".equals(owner.get("has_star"))) {
                throw new OpenStarServer.Refusal("该用户没有星球，不能移交");
            }
            target.put("owner", owner.get("id"));
            request.mMsg = "已移交给" + AccountApi.displayName(owner);
            return null;
        });
    }

    private static boolean same(Map<String, Object> a, Map<String, Object> b, String key) {
        return a.get(key) != null && a.get(key).equals(b.get(key));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> spouseIds(Map<String, Object> row) {
        return (List<Object>) row.computeIfAbsent("spouse_ids", k -> new ArrayList<>());
    }

    private static List<Map<String, Object>> children(Store store, Map<String, Object> row) {
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, Object> child : store.table("member").values()) {
            for (String key : PARENT_KEYS) {
                if (row.get("id").equals(child.get(key)) && !children.contains(child)) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    /**
     * 会员的家谱：从本人沿父母、养父母、配偶、子女能走到的全部记录，本人在先
     */
    private static List<Map<String, Object>> family(Store store, Map<String, Object> member) {
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(member);
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            List<Map<String, Object>> linked = new ArrayList<>(children(store, row));
            for (String key : PARENT_KEYS) {
                linked.add(store.table("member").get(row.get(key)));
            }
            for (Object id : spouseIds(row)) {
                linked.add(store.table("member").get(id));
            }
            for (Map<String, Object> next : linked) {
                if (next != null && !rows.contains(next)) {
                    rows.add(next);
                }
            }
        }
        return rows;
    }

    /**
     * FamilyInfo：会员记录加上控制者名字、籍贯、婚姻状况和我能否编辑
     */
    private static Map<String, Object> info(Store store, Map<String, Object> member, Map<String, Object> row) {
        Map<String, Object> info = AccountApi.view(row, row == member);
        Map<String, Object> owner = store.table("member").get(row.get("owner"));
        info.put("owner_name", owner == null ? null : AccountApi.displayName(owner));
        info.put("canEdit", Store.canEdit(member, row));
        if (row.get("province") != null) {
            info.put("provinceCityArea", row.get("province") + "-" + row.get("city") + "-" + row.get("area"));
        }
        String[] marriages = {"", "在婚", "离婚", "未知", "未选择", "丧偶"};
        String divoced = (String) row.get("divoced");
        if (divoced != null && divoced.matches("[1-5]")) {
            info.put("marriageText", marriages[Integer.parseInt(divoced)]);
        }
        return info;
    }

    private static List<Map<String, Object>> infos(Store store, Map<String, Object> member, List<Object> ids) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> row = store.table("member").get(id);
            if (row != null) {
                infos.add(info(store, member, row));
            }
        }
        return infos;
    }

    private static String relativeName(String relative) {
        switch (relative) {
            case "FATHER":
                return "父亲";
            case "MOTHER":
                return "母亲";
            case "F_FATHER":
            case "FOSTER_FATHER":
                return "养父";
            case "F_MOTHER":
            case "FOSTER_MOTHER":
                return "养母";
            case "SPOUSE":
                return "配偶";
            case "SON":
                return "儿子";
            case "DAUGHTER":
                return "女儿";
            case "BROTHER":
                return "兄弟";
            case "SISTER":
                return "姐妹";
            default:
                throw new OpenStarServer.Refusal("关系不正确");
        }
    }

    /**
     * 把 relative 作为 node 的某种亲属连上
     *
     * @param spouseId 添加子女时，另一方父母的 id
     */
    private static void link(Store store, Map<String, Object> node, String relative, Map<String, Object> relativeRow, String spouseId) {
        Object id = relativeRow.get("id");
        switch (relativeName(relative)) {
            case "父亲":
                node.put("father_id", id);
                marry(relativeRow, store.table("member").get(node.get("mother_id")));
                break;
            case "母亲":
                node.put("mother_id", id);
                marry(relativeRow, store.table("member").get(node.get("father_id")));
                break;
            case "养父":
                node.put("foster_father_id", id);
                break;
            case "养母":
                node.put("foster_mother_id", id);
                break;
            case "配偶":
                marry(node, relativeRow);
                break;
            default:
                relativeRow.put("2".equals(node.get("sex")) ? "mother_id" : "father_id", node.get("id"));
                Map<String, Object> spouse = store.table("member").get(spouseId);
                if (spouse != null) {
                    relativeRow.put("2".equals(spouse.get("sex")) ? "mother_id" : "father_id", spouse.get("id"));
                }
                break;
        }
    }

    private static void marry(Map<String, Object> a, Map<String, Object> b) {
        if (b != null && !spouseIds(a).contains(b.get("id"))) {
            spouseIds(a).add(b.get("id"));
            spouseIds(b).add(a.get("id"));
        }
    }

    /**
     * 去掉 row 上指向 target 的关系，返回是否有
     */
    private static boolean unlink(Map<String, Object> row, Map<String, Object> target) {
        boolean linked = spouseIds(row).remove(target.get("id")) | spouseIds(target).remove(row.get("id"));
        for (String key : PARENT_KEYS) {
            if (target.get("id").equals(row.get(key))) {
                row.remove(key);
                linked = true;
            }
        }
        return linked;
    }

    private static Map<String, Object> message(Store store, Map<String, Object> to, Map<String, Object> from, String type, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("member_id", to.get("id"));
        message.put("from_id", from.get("id"));
        message.put("type", type);
        message.put("message", text);
        message.put("status", "WAIT");
        message.put("create_time", Store.now());
        return store.insert("message", message);
    }

    /**
     * 收到请求的会员处理一条待处理的消息
     */
    private static Map<String, Object> answer(Store store, Request request, String type) {
        Map<String, Object> member = request.member();
        Map<String, Object> message = store.table("message").get(request.param("message_id"));
        if (message == null || !type.equals(message.get("type")) || !member.get("id").equals(message.get("member_id"))) {
            throw new OpenStarServer.Refusal("消息不存在");
        }
        if (!"WAIT".equals(message.get("status"))) {
            throw new OpenStarServer.Refusal("该请求已处理");
        }
        return message;
    }
}
