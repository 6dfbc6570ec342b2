// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是个人资料相关的接口
// （空间、移交密码、实名认证、支付密码、职业/兴趣/标签字典）。

package com.android.openstar.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料接口。支付密码存在 payment_password 表（键为会员 id），字典项存在 dict 表。
 */
class ProfileApi {

    static void register(OpenStarServer server) {
        Store store = server.mStore;
        String[][] dict = {{"JOB", "教师", "医生", "工程师", "农民"}, {"INTEREST", "读书", "旅行", "音乐"},
                {"TAG", "乐观", "孝顺", "勤劳"}};
        for (String[] type : dict) {
            for (int i = 1; i < type.length; i++) {
                addDict(store, type[0], type[i], "");
            }
        }

        server.route("member/updateTransfer", request -> {
            Map<String, Object> target = store.editable(request.member(), request.param("member_id"), "无权修改该成员的资料");
            target.put("transfer_code", request.required("transfer", "请输入移交密码"));
            request.mMsg = "修改成功";
            return null;
        });

        server.route("member/memberAuth", request -> {
            Map<String, Object> member = request.member();
            if ("1".equals(member.get("certified")) || "2".equals(member.get("certified"))) {
                throw new OpenStarServer.Refusal("已提交过实名认证");
            }
            String name = request.required("id_card_name", "请输入姓名");
            String idcard = request.required("idcard", "请输入身份证号码");
            if (!idcard.matches("\\d{17}[\\dXx]|\\d{15}")) {
                throw new OpenStarServer.Refusal("身份证号码格式不正确");
            }
            Map<String, Object> other = store.find("member", "idcard", idcard);
            if (other != null && other != member) {
                throw new OpenStarServer.Refusal("该身份证已被认证");
            }
            member.put("id_card_name", name);
            member.put("idcard", idcard);
            member.put("idcard_front", request.required("idcard_front", "请上传身份证正面照片"));
            member.put("idcard_back", request.required("idcard_back", "请上传身份证反面照片"));
            member.put("certified", "2");
            request.mMsg = "提交成功，等待审核";
            return null;
        });

        server.route("member/setPaymentPassword", request -> {
            Map<String, Object> member = request.member();
            String password = request.required("password", "请输入支付密码");
            if (!password.matches("\\d{6}")) {
                throw new OpenStarServer.Refusal("密码必须为6位纯数字");
            }
            AccountApi.checkSmsCode(store, (String) member.get("mobile"), "resetpwd", request.param("code"));
            store.table("payment_password").computeIfAbsent((String) member.get("id"), k -> new LinkedHashMap<>())
                    .put("password", password);
            request.mMsg = "设置成功";
            return null;
        });

        server.route("member/verifyPaymentPassword", request -> {
            Map<String, Object> row = store.table("payment_password").get(request.member().get("id"));
            if (row == null) {
                throw new OpenStarServer.Refusal("请先设置支付密码");
            }
            if (!row.get("password").equals(request.param("password"))) {
                throw new OpenStarServer.Refusal("支付密码错误");
            }
            return null;
        });

        server.route("member/searchDict", request -> {
            Object memberId = request.member().get("id");
            String type = request.required("type", "缺少类型");
            return dict(store, type, memberId);
        });

        server.route("member/addDict", request -> {
            Object memberId = request.member().get("id");
            String type = request.required("type", "缺少类型");
            String value = request.required("value", "请输入内容");
            for (Map<String, Object> row : dict(store, type, memberId)) {
                if (value.equals(row.get("value"))) {
                    throw new OpenStarServer.Refusal("该项已存在");
                }
            }
            addDict(store, type, value, memberId);
            request.mMsg = "添加成功";
            return null;
        });
    }

    /**
     * 某类字典项中会员看得到的：公共的（member_id 为空）和他自己添加的
     */
    private static List<Map<String, Object>> dict(Store store, String type, Object memberId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : store.table("dict").values()) {
            if (type.equals(row.get("type")) && ("".equals(row.get("member_id")) || memberId.equals(row.get("member_id")))) {
                list.add(row);
            }
        }
        return list;
    }

    /**
     * 字典项，member_id 为空时所有会员可见
     */
    private static void addDict(Store store, String type, String value, Object memberId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("type", type);
        row.put("value", value);
        row.put("member_id", memberId);
        store.insert("dict", row);
    }
}
