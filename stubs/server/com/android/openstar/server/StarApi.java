// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是星（商品）、订单、开星豆、邀请二维码和团队的接口。

package com.android.openstar.server;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 星的目录在 star 表（space 为所给空间的字节数，grade 为购买后的会员等级），订单在 order 表（status 0 未付款 1 已付款），
 * 开星豆的收支明细在 record 表，支付宝提现账号在 account 表（键为会员 id）。
 * 支付宝、微信支付无法获得：用它们下的单一直未付款；开星豆付款从余额中扣除。
 */
class StarApi {

    private static final long GB = 1024L * 1024 * 1024;

    static void register(OpenStarServer server) {
        Store store = server.mStore;
        addStar(store, "恒星", "100", 100 * GB, null, "familyTree", "购买“恒星”可获得100G空间，永久使用、永久保存");
        addStar(store, "行星", "30", 10 * GB, null, "star", "购买“行星”可获得10G空间");
        addStar(store, "三星会员", "365", 200 * GB, "三星会员", "member", "三星会员可获得200G空间，并享有推广收益");

        server.route("member/searchStar2", request -> {
            request.member();
            return new ArrayList<>(store.table("star").values());
        });

        server.route("member/star", request -> {
            request.member();
            return store.row("star", request.param("id"), "商品不存在");
        });

        server.route("member/findByCode", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.find("member", "code", request.param("code"), "开星号不存在");
            return AccountApi.view(target, target == member);
        });

        server.route("member/createOrder", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> star = store.row("star", request.param("star_id"), "商品不存在");
            String payment = request.required("payment", "请选择支付方式");
            Map<String, Object> target = store.find("member", "code", request.param("member_code"), "开星号不存在");
            for (Map<String, Object> order : store.table("order").values()) {
                if ("1".equals(order.get("status")) && star.get("id").equals(order.get("star_id"))
                        && target.get("id").equals(order.get("target_id"))) {
                    throw new OpenStarServer.Refusal("该会员已拥有“" + star.get("name") + "”，请不要重复购买");
                }
            }
            if (!payment.equals("bean") && !payment.equals("alipay") && !payment.equals("wxpay")) {
                throw new OpenStarServer.Refusal("不支持的支付方式");
            }
            double price = Double.parseDouble((String) star.get("price"));
            if (payment.equals("bean") && Store.beans(member) < price * 10) {
                throw new OpenStarServer.Refusal("开星豆不足");
            }
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("code", Store.now().replaceAll("\\D", "") + store.digits(6));
            order.put("member_id", member.get("id"));
            order.put("target_id", target.get("id"));
            order.put("star_id", star.get("id"));
            order.put("payment", payment);
            order.put("status", "0");
            order.put("create_time", Store.now());
            Map<String, Object> starView = new LinkedHashMap<>();
            starView.put("name", star.get("name"));
            starView.put("detail", star.get("detail"));
            starView.put("cover_url", star.get("cover_url"));
            order.put("star", starView);
            Map<String, Object> targetView = new LinkedHashMap<>();
            targetView.put("code", target.get("code"));
            targetView.put("realname", AccountApi.displayName(target));
            order.put("target_member", targetView);
            store.insert("order", order);
            if (payment.equals("alipay")) {
                // Alipay's app payment SDK expects an order string that carries app_id, the
                // method, biz_content and a sign. This stub returns only out_trade_no,
                // total_amount and subject as plain top-level pairs, with no signature, so the SDK
                // cannot start a real payment from it.
                return "out_trade_no=" + order.get("code") + "&total_amount=" + star.get("price") + "&subject=" + star.get("name");
            }
            if (payment.equals("wxpay")) {
                // WeChat Pay's app payment request needs appid, partnerid, prepayid, noncestr,
                // timestamp, package and sign, with the prepayid issued by WeChat. This stub sends
                // no appid, partnerid or sign, and its prepayid is just this order's own code.
                Map<String, Object> payInfo = new LinkedHashMap<>();
                payInfo.put("prepayid", order.get("code"));
                payInfo.put("noncestr", store.digits(16));
                payInfo.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                payInfo.put("packageValue", "Sign=WXPay");
                return payInfo;
            }
            Store.addBeans(member, -price * 10);
            record(store, member, -price * 10, "购买“" + star.get("name") + "”", "已完成");
            order.put("status", "1");
            target.put("has_star", "1");
            target.put("star_id", star.get("id"));
            target.put("space", Store.space(target) + (Long) star.get("space"));
            if (star.get("grade") != null) {
                target.put("grade", star.get("grade"));
            }
            request.mMsg = "支付成功";
            return order.get("code");
        });

        server.route("member/searchOrder", request -> {
            Object memberId = request.member().get("id");
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> order : store.table("order").values()) {
                if (memberId.equals(order.get("member_id"))) {
                    orders.add(0, order);
                }
            }
            return orders;
        });

        server.route("member/apllyFiveStar", request -> {
            Map<String, Object> member = request.member();
            if ("1".equals(member.get("apply_status"))) {
                throw new OpenStarServer.Refusal("申请正在审核中");
            }
            member.put("apply_name", request.required("apply_name", "请输入姓名"));
            member.put("apply_mobile", request.required("apply_mobile", "请输入手机号"));
            member.put("apply_content", request.required("apply_content", "请输入申请内容"));
            member.put("apply_status", "1");
            request.mMsg = "提交成功，请等待审核";
            return null;
        });

        server.route("member/kxGeneralize", request -> new OpenStarServer.Page("推广合伙人",
                "<p>用你的开星号邀请好友注册，好友成为你的一级影响力，好友邀请的成为你的二级影响力</p>"));

        server.route("member/kxShareH5", request -> {
            Map<String, Object> inviter = store.row("member", request.param("member_id"), "会员不存在");
            return new OpenStarServer.Page("邀请你加入开星", "<p>" + AccountApi.displayName(inviter) + " 邀请你加入开星</p>"
                    + "<p>开星号：" + inviter.get("code") + "</p>"
                    + "<p>下载开星 App，用手机号注册时在“邀请人开星号”里填写这个开星号。</p>");
        });

        server.route("member/getMemberAccountInfo", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> data = new LinkedHashMap<>(account(store, member));
            data.put("amount", number(Store.beans(member)));
            return data;
        });

        server.route("member/saveAccountInfo", request -> {
            Map<String, Object> account = account(store, request.member());
            account.put("alipay_name", request.required("alipay_name", "支付宝姓名不能为空"));
            account.put("alipay_account", request.required("alipay_account", "支付宝账号不能为空"));
            request.mMsg = "保存成功";
            return null;
        });

        server.route("member/searchRecord", request -> {
            Object memberId = request.member().get("id");
            String year = request.required("year", "请选择年份");
            int page = Integer.parseInt(request.required("page", "缺少页码"));
            int row = Integer.parseInt(request.required("row", "缺少每页条数"));
            List<Map<String, Object>> records = new ArrayList<>();
            double add = 0;
            double reduce = 0;
            for (Map<String, Object> record : store.table("record").values()) {
                if (memberId.equals(record.get("member_id")) && ((String) record.get("create_time")).startsWith(year)) {
                    records.add(0, record);
                    double amount = (Double) record.get("amount");
                    if (amount > 0) {
                        add += amount;
                    } else {
                        reduce -= amount;
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", records.subList(Math.min(records.size(), (page - 1) * row), Math.min(records.size(), page * row)));
            data.put("add", add);
            data.put("reduce", reduce);
            return data;
        });

        server.route("Withdraw/reduce", request -> {
            Map<String, Object> member = request.member();
            double amount = amount(request, member);
            if (account(store, member).get("alipay_account") == null) {
                throw new OpenStarServer.Refusal("请添加提现的支付宝账号");
            }
            Store.addBeans(member, -amount);
            record(store, member, -amount, request.param("note"), "审核中");
            request.mMsg = "申请成功";
            return null;
        });

        server.route("Withdraw/giving", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> target = store.find("member", "code", request.param("giving_member_code"), "开星号不存在");
            if (target == member) {
                throw new OpenStarServer.Refusal("不能赠送给自己");
            }
            double amount = amount(request, member);
            Store.addBeans(member, -amount);
            Store.addBeans(target, amount);
            record(store, member, -amount, "赠送给" + target.get("code"), "已完成");
            record(store, target, amount, member.get("code") + "赠送", "已完成");
            request.mMsg = "赠送成功";
            return null;
        });

        server.route("member/genQRcode", request -> {
            Map<String, Object> member = request.member();
            String link = server.url() + "/index.php?s=/api/member/kxShareH5&member_id=" + member.get("id") + "&code=" + member.get("code");
            String name = "qrcode_" + member.get("id") + ".png";
            store.mFiles.put(name, qrPng(link));
            return server.url() + "/files/" + name;
        });

        server.route("member/searchTeam", request -> {
            Map<String, Object> leader = teamMember(store, request.member(), request.param("id"));
            List<Map<String, Object>> team = new ArrayList<>();
            for (Map<String, Object> row : invited(store, leader)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", row.get("id"));
                item.put("avatar", row.get("avatar"));
                item.put("displayName", AccountApi.displayName(row));
                item.put("teamCount", invited(store, row).size());
                team.add(item);
            }
            return team;
        });

        server.route("member/searchTeamV3", request -> {
            Map<String, Object> target = teamMember(store, request.member(), request.param("id"));
            Map<String, Object> star = store.table("star").get(target.get("star_id"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("avatar", target.get("avatar"));
            data.put("displayName", AccountApi.displayName(target));
            data.put("code", target.get("code"));
            data.put("certified", target.get("certified"));
            data.put("star", new Gson().toJson(Collections.singletonMap("name", star == null ? "未购买" : star.get("name"))));
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> order : store.table("order").values()) {
                if (target.get("id").equals(order.get("member_id")) && "1".equals(order.get("status"))) {
                    orders.add(0, order);
                }
            }
            data.put("order", orders);
            return data;
        });
    }

    private static void addStar(Store store, String name, String price, long space, String grade, String kind, String detail) {
        Map<String, Object> star = new LinkedHashMap<>();
        star.put("name", name);
        star.put("price", price);
        star.put("priceText", "¥" + price);
        star.put("space", space);
        star.put("grade", grade);
        star.put(kind, true);
        star.put("intro", name);
        star.put("detail", detail);
        star.put("annexation", "可为自己或他人购买");
        star.put("basic", "空间" + space / GB + "G");
        store.insert("star", star);
    }

    /**
     * 会员的支付宝提现账号
     */
    private static Map<String, Object> account(Store store, Map<String, Object> member) {
        return store.table("account").computeIfAbsent((String) member.get("id"), k -> new LinkedHashMap<>());
    }

    /**
     * 请求里的 amount：大于 0 的有限数，且不超过会员的开星豆
     */
    private static double amount(Request request, Map<String, Object> member) {
        double amount;
        try {
            amount = Double.parseDouble(request.required("amount", "请输入数量"));
        } catch (NumberFormatException e) {
            amount = Double.NaN;
        }
        if (!(amount > 0) || Double.isInfinite(amount)) {
            throw new OpenStarServer.Refusal("数量必须是大于0的数字");
        }
        if (amount > Store.beans(member)) {
            throw new OpenStarServer.Refusal("开星豆不足");
        }
        return amount;
    }

    /**
     * 记一笔开星豆收支（amount 为负是支出）
     */
    static void record(Store store, Map<String, Object> member, double amount, String note, String statusName) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("member_id", member.get("id"));
        record.put("amount", amount);
        record.put("amountText", (amount > 0 ? "+" : "") + number(amount));
        record.put("crease", amount > 0 ? "add" : "reduce");
        record.put("note", note);
        record.put("statusName", statusName);
        record.put("create_time", Store.now());
        store.insert("record", record);
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * 自己或自己邀请的会员（一级影响力），其他人拒绝
     */
    private static Map<String, Object> teamMember(Store store, Map<String, Object> member, String id) {
        Map<String, Object> target = id == null ? null : store.table("member").get(id);
        if (target == null || target != member && !member.get("id").equals(target.get("inviter_id"))) {
            throw new OpenStarServer.Refusal("不是你的影响力成员");
        }
        return target;
    }

    private static List<Map<String, Object>> invited(Store store, Map<String, Object> inviter) {
        List<Map<String, Object>> invited = new ArrayList<>();
        for (Map<String, Object> row : store.table("member").values()) {
            if (inviter.get("id").equals(row.get("inviter_id"))) {
                invited.add(row);
            }
        }
        return invited;
    }

    /**
     * 链接的二维码 PNG
     */
    private static byte[] qrPng(String link) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
