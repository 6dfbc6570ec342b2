// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这个进程内的小服务器代替它
// （com.sun.net.httpserver + Gson，数据只在内存里）。

package com.android.openstar.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 服务器：按 "/api/" 之后的 控制器/方法 路由（不区分大小写），
 * 也接受 index.php?s=/api/... 的写法；/files/ 下提供上传的文件。
 */
public class OpenStarServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * 接口处理：返回 data（可为 null），拒绝时抛出 {@link Refusal}
     */
    interface Handler {
        Object handle(Request request);
    }

    /**
     * 拒绝请求，msg 给 App 显示
     */
    static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    /**
     * 网页：接口返回它时按 text/html 回答
     */
    static class Page {
        final String mHtml;

        Page(String title, String body) {
            mHtml = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
        }
    }

    private final HttpServer mHttpServer;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    final Store mStore = new Store();

    private OpenStarServer(int port) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttpServer.createContext("/", this::serve);
        AccountApi.register(this);
        SystemApi.register(this);
        FeedbackApi.register(this);
        ProfileApi.register(this);
        ExperienceApi.register(this);
        SocialApi.register(this);
        StarApi.register(this);
        FamilyApi.register(this);
        GenealogyApi.register(this);
        ChamberApi.register(this);
    }

    /**
     * 在空闲端口启动
     */
    public static OpenStarServer start() {
        return start(0);
    }

    public static OpenStarServer start(int port) {
        try {
            OpenStarServer server = new OpenStarServer(port);
            server.mHttpServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        OpenStarServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("OpenStar stand-in server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    /**
     * 最近一次发给该手机号的短信验证码
     */
    public String lastSmsCode(String mobile) {
        synchronized (mStore) {
            return mStore.mLastSmsCodes.get(mobile);
        }
    }

    /**
     * 给会员充开星豆（只供测试调用，App 能到达的接口都不会充值）
     */
    public void creditBeans(String memberId, double amount) {
        synchronized (mStore) {
            Map<String, Object> member = mStore.table("member").get(memberId);
            Store.addBeans(member, amount);
            StarApi.record(mStore, member, amount, "充值", "已完成");
        }
    }

    /**
     * 发布一个新版本（最后发布的就是最新版本）
     */
    public void addVersion(String version, String title, String contents, String download, boolean forceUpdate) {
        synchronized (mStore) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("version", version);
            row.put("title", title);
            row.put("contents", contents);
            row.put("download", download);
            row.put("forceUpdate", forceUpdate);
            row.put("create_time", Store.now());
            mStore.insert("version", row);
        }
    }

    /**
     * 某表里 key 字段等于 value 的记录（测试核对数据用），没有时为 null
     */
    public Map<String, Object> find(String table, String key, Object value) {
        synchronized (mStore) {
            return mStore.find(table, key, value);
        }
    }

    /**
     * 测试用：某表的记录（id -> 记录，即存放的数据本身）
     */
    public Map<String, Map<String, Object>> rows(String table) {
        synchronized (mStore) {
            return mStore.table(table);
        }
    }

    /**
     * 存入一个文件（如新版本的安装包），返回它的下载地址
     */
    public String addFile(String name, byte[] bytes) {
        synchronized (mStore) {
            mStore.mFiles.put(name, bytes);
        }
        return url() + "/files/" + name;
    }

    /**
     * 测试用：插入一条记录（如家谱接口发出的申请消息），返回它（带新 id）
     */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        synchronized (mStore) {
            return mStore.insert(table, row);
        }
    }

    /**
     * 最近一条发给该会员的请求消息（认亲、继承）的 id
     */
    public String lastMessageId(String memberId) {
        synchronized (mStore) {
            String id = null;
            for (Map<String, Object> row : mStore.table("message").values()) {
                if (memberId.equals(row.get("member_id"))) {
                    id = (String) row.get("id");
                }
            }
            return id;
        }
    }

    void route(String path, Handler handler) {
        mRoutes.put(path.toLowerCase(Locale.ROOT), handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (mStore) {
                    bytes = mStore.mFiles.get(path.substring("/files/".length()));
                }
                String type = URLConnection.guessContentTypeFromName(path);
                reply(exchange, bytes == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                        bytes == null ? new byte[0] : bytes);
                return;
            }
            Request request = new Request(this, readAll(exchange.getRequestBody()),
                    exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestURI().getRawQuery());
            String api = path.contains("/api/") ? path.substring(path.indexOf("/api/") + 5) : request.param("s");
            if (api != null && api.startsWith("/api/")) {
                api = api.substring(5);
            }
            Handler handler = api == null ? null : mRoutes.get(api.toLowerCase(Locale.ROOT));
            Map<String, Object> result = new LinkedHashMap<>();
            int status = 200;
            if (handler == null) {
                status = 404;
                result.put("code", 0);
                result.put("msg", "接口不存在：" + path);
            } else {
                try {
                    Object data;
                    synchronized (mStore) {
                        data = handler.handle(request);
                    }
                    if (data instanceof Page) {
                        reply(exchange, 200, "text/html; charset=utf-8", ((Page) data).mHtml.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    result.put("code", 1);
                    result.put("msg", request.mMsg);
                    result.put("data", data);
                } catch (Refusal refusal) {
                    result.put("code", 0);
                    result.put("msg", refusal.getMessage());
                }
            }
            reply(exchange, status, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
