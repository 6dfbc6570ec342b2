// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是账号相关的接口（短信、注册、登录、个人资料）。

package com.android.openstar.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账号接口。会员记录的键就是 UserInfo 的 JSON 字段名，另有 password、inviter_id 两个内部字段。
 */
class AccountApi {

    /**
     * updateRelativeField / updateRelative / changeInfo / changeBasicInfo 可以修改的字段
     */
    private static final String[] FIELDS = {"avatar", "realname", "nickname", "sex", "birthday", "birthtime",
            "province", "city", "area", "address", "now_province", "now_city", "now_area", "job", "interest",
            "tags", "signature", "abstractx", "call", "live", "deathtime", "bury_address", "detail_address",
            "weixin", "rank", "divoced"};

    /**
     * 只给本人看的字段
     */
    private static final String[] PRIVATE_FIELDS = {"mobile", "idcard", "idcard_front", "idcard_back"};

    static void register(OpenStarServer server) {
        Store store = server.mStore;

        server.route("sms/send", request -> {
            String mobile = request.required("mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) {
                throw new OpenStarServer.Refusal("手机号格式不正确");
            }
            String event = request.param("event");
            String code = store.digits(6);
            store.mSmsCodes.put(mobile + "|" + event, code);
            store.mLastSmsCodes.put(mobile, code);
            System.out.println("sms code for " + mobile + " " + event + ": " + code);
            request.mMsg = "发送成功";
            return null;
        });

        server.route("member/register", request -> {
            String mobile = request.required("mobile", "请输入手机号");
            String password = request.required("password", "请输入密码");
            if (store.find("member", "mobile", mobile) != null) {
                throw new OpenStarServer.Refusal("该手机号已注册");
            }
            String inviterCode = request.param("code");
            Map<String, Object> inviter = store.find("member", "code", inviterCode);
            if (inviterCode != null && !inviterCode.isEmpty() && inviter == null) {
                throw new OpenStarServer.Refusal("邀请人开星号不存在");
            }
            checkSmsCode(store, mobile, "register", request.param("valid"));
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("code", store.newCode());
            member.put("mobile", mobile);
            member.put("password", password);
            member.put("nickname", "开星" + mobile.substring(mobile.length() - 4));
            member.put("grade", "一星会员");
            member.put("has_star", "0");
            member.put("certified", "0");
            member.put("apply_status", "0");
            if (inviter != null) {
                member.put("inviter_id", inviter.get("id"));
            }
            member.put("create_time", Store.now());
            store.insert("member", member);
            member.put("owner", member.get("id"));
            request.mMsg = "注册成功";
            return userData(store, member);
        });

        server.route("member/login", request -> {
            String account = request.required("account", "请输入账号");
            String password = request.required("password", "请输入密码");
            Map<String, Object> member = store.find("member", "mobile", account);
            if (member == null) {
                member = store.find("member", "code", account);
            }
            if (member == null) {
                throw new OpenStarServer.Refusal("账号不存在");
            }
            if (!password.equals(member.get("password"))) {
                throw new OpenStarServer.Refusal("密码错误");
            }
            request.mMsg = "登录成功";
            return userData(store, member);
        });

        server.route("member/checkToken", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", request.param("token"));
            data.put("id", request.member().get("id"));
            return data;
        });

        server.route("member/getInfo", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> user = view(member, true);
            user.put("token", request.param("token"));
            if ("1".equals(request.param("get_count"))) {
                int familyCount = 0;
                for (Map<String, Object> row : store.table("member").values()) {
                    if (member.get("id").equals(row.get("owner")) && row != member) {
                        familyCount++;
                    }
                }
                user.put("familyCount", familyCount);
            }
            return user;
        });

        server.route("member/getInfoById", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.row("member", request.param("id"), "用户不存在");
            return view(target, target == member);
        });

        server.route("member/resetPwd", request -> {
            String mobile = request.required("mobile", "请输入手机号");
            String password = request.required("newpassword", "请输入新密码");
            Map<String, Object> member = store.find("member", "mobile", mobile, "该手机号未注册");
            checkSmsCode(store, mobile, "resetpwd", request.param("valid"));
            member.put("password", password);
            request.mMsg = "密码重置成功";
            return null;
        });

        server.route("member/changePassword", request -> {
            Map<String, Object> member = request.member();
            String password = request.required("newPassword", "请输入新密码");
            if (!member.get("password").equals(request.param("oldPassword"))) {
                throw new OpenStarServer.Refusal("原密码错误");
            }
            member.put("password", password);
            request.mMsg = "修改成功";
            return null;
        });

        server.route("member/changeMobile", request -> {
            Map<String, Object> member = request.member();
            String mobile = request.required("mobile", "请输入手机号");
            Map<String, Object> other = store.find("member", "mobile", mobile);
            if (other != null && other != member) {
                throw new OpenStarServer.Refusal("该手机号已被注册");
            }
            checkSmsCode(store, mobile, "resetmobile", request.param("valid"));
            member.put("mobile", mobile);
            request.mMsg = "修改成功";
            return null;
        });

        OpenStarServer.Handler changeOwnInfo = request -> {
            copyFields(request, request.member());
            request.mMsg = "修改成功";
            return null;
        };
        server.route("member/changeInfo", changeOwnInfo);
        server.route("member/changeBasicInfo", changeOwnInfo);

        OpenStarServer.Handler updateRelative = request -> {
            Map<String, Object> target = store.editable(request.member(), request.memberId(), "无权修改该成员的资料");
            copyFields(request, target);
            request.mMsg = "修改成功";
            return null;
        };
        server.route("member/updateRelativeField", updateRelative);
        server.route("member/updateRelative", updateRelative);

        server.route("member/logoff", request -> {
            Object id = request.member().get("id");
            store.table("member").remove(id);
            store.mTokens.values().removeIf(id::equals);
            request.mMsg = "注销成功";
            return null;
        });
    }

    /**
     * 核对并用掉短信验证码
     */
    static void checkSmsCode(Store store, String mobile, String event, String valid) {
        String key = mobile + "|" + event;
        if (valid == null || !valid.equals(store.mSmsCodes.get(key))) {
            throw new OpenStarServer.Refusal("验证码错误");
        }
        store.mSmsCodes.remove(key);
    }

    static void copyFields(Request request, Map<String, Object> target) {
        for (String field : FIELDS) {
            String value = request.param(field);
            if (value != null) {
                target.put(field, value);
            }
        }
    }

    /**
     * 登录、注册的回答：UserData {token, user}
     */
    private static Map<String, Object> userData(Store store, Map<String, Object> member) {
        String token = store.newToken(member);
        Map<String, Object> user = view(member, true);
        user.put("token", token);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("user", user);
        return data;
    }

    /**
     * 会员记录加上算出的字段（UserInfo 的键）
     */
    static Map<String, Object> view(Map<String, Object> member, boolean own) {
        Map<String, Object> user = new LinkedHashMap<>(member);
        user.remove("password");
        if (!own) {
            for (String field : PRIVATE_FIELDS) {
                user.remove(field);
            }
        }
        Object realname = member.get("realname");
        user.put("displayName", realname == null || "".equals(realname) ? member.get("nickname") : realname);
        user.put("age", age((String) member.get("birthday")));
        user.put("jobText", member.get("job"));
        user.put("interestText", member.get("interest"));
        user.put("tagText", member.get("tags"));
        if (member.get("now_province") != null) {
            user.put("liveAddress", "" + member.get("now_province") + member.get("now_city") + member.get("now_area"));
        }
        return user;
    }

    /**
     * 会员的显示名（UserInfo 的 displayName）
     */
    static Object displayName(Map<String, Object> member) {
        return view(member, false).get("displayName");
    }

    private static int age(String birthday) {
        LocalDate date = Store.birthday(birthday);
        return date == null ? 0 : Period.between(date, LocalDate.now()).getYears();
    }
}
