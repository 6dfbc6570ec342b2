// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这是替身服务器的内存数据。

package com.android.openstar.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 内存数据：按表名存放的记录（键即 JSON 字段名），登录 token、短信验证码、上传的文件。
 * 调用方持有本对象的锁。
 */
class Store {

    private final Random mRandom = new Random();
    private final Map<String, Map<String, Map<String, Object>>> mTables = new HashMap<>();
    private int mNextId = 1;
    /**
     * token -> 会员 id
     */
    final Map<String, String> mTokens = new HashMap<>();
    /**
     * 手机号 + 事件 -> 验证码
     */
    final Map<String, String> mSmsCodes = new HashMap<>();
    /**
     * 手机号 -> 最近一次的验证码
     */
    final Map<String, String> mLastSmsCodes = new HashMap<>();
    /**
     * 文件名 -> 内容
     */
    final Map<String, byte[]> mFiles = new HashMap<>();

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 表：id -> 记录，按插入顺序
     */
    Map<String, Map<String, Object>> table(String name) {
        return mTables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /**
     * 插入记录，给它一个新 id
     */
    Map<String, Object> insert(String table, Map<String, Object> row) {
        String id = String.valueOf(mNextId++);
        row.put("id", id);
        table(table).put(id, row);
        return row;
    }

    /**
     * 某表里 key 字段等于 value 的第一条记录
     */
    Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table).values()) {
            if (value != null && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /**
     * 某表里 id 对应的记录，没有时以 refusal 拒绝
     */
    Map<String, Object> row(String table, Object id, String refusal) {
        Map<String, Object> row = id == null ? null : table(table).get(id);
        if (row == null) {
            throw new OpenStarServer.Refusal(refusal);
        }
        return row;
    }

    /**
     * 某表里 key 字段等于 value 的第一条记录，没有时以 refusal 拒绝
     */
    Map<String, Object> find(String table, String key, Object value, String refusal) {
        Map<String, Object> row = find(table, key, value);
        if (row == null) {
            throw new OpenStarServer.Refusal(refusal);
        }
        return row;
    }

    /**
     * 会员可以编辑该成员：是他自己，或由他控制（owner）的亲属
     */
    static boolean canEdit(Map<String, Object> member, Map<String, Object> row) {
        return row == member || member.get("id").equals(row.get("owner"));
    }

    /**
     * id 所指的成员（没有时拒绝），须是会员可以编辑的，否则以 refusal 拒绝
     */
    Map<String, Object> editable(Map<String, Object> member, Object id, String refusal) {
        Map<String, Object> row = row("member", id, "成员不存在");
        if (!canEdit(member, row)) {
            throw new OpenStarServer.Refusal(refusal);
        }
        return row;
    }

    /**
     * 生日（前 10 位为 yyyy-MM-dd），没有或不正确时为 null
     */
    static LocalDate birthday(Object birthday) {
        try {
            return LocalDate.parse(((String) birthday).substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 会员的星给的空间总量（字节），没有时为 0
     */
    static long space(Map<String, Object> member) {
        Object space = member.get("space");
        return space == null ? 0 : ((Number) space).longValue();
    }

    /**
     * 会员的开星豆余额，没有时为 0
     */
    static double beans(Map<String, Object> member) {
        Object beans = member.get("beans");
        return beans == null ? 0 : ((Number) beans).doubleValue();
    }

    /**
     * 会员的开星豆加上 amount（为负时扣除）
     */
    static void addBeans(Map<String, Object> member, double amount) {
        member.put("beans", beans(member) + amount);
    }

    Map<String, Object> memberByToken(String token) {
        String id = token == null ? null : mTokens.get(token);
        return id == null ? null : table("member").get(id);
    }

    /**
     * n 位随机数字
     */
    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + mRandom.nextInt(9));
        while (sb.length() < n) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 新的 8 位开星号（会员和亲属各有一个）
     */
    String newCode() {
        String code;
        do {
            code = digits(8);
        } while (find("member", "code", code) != null);
        return code;
    }

    /**
     * 给会员发一个新 token
     */
    String newToken(Map<String, Object> member) {
        String token = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
        mTokens.put(token, (String) member.get("id"));
        return token;
    }
}
