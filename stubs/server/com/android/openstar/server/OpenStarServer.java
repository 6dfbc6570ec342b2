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

    private final HttpServer mHttpServer;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    final Store mStore = new Store();

    private OpenStarServer(int port) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttpServer.createContext("/", this::serve);
        AccountApi.register(this);
        SystemApi.register(this);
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
     * 测试用：像买下一颗星球那样给会员空间（issue 10 的购买接口到来后由购买代替）
     */
    public void grantStar(String mobile, long space) {
        synchronized (mStore) {
            Map<String, Object> member = mStore.find("member", "mobile", mobile);
            member.put("has_star", "1");
            member.put("space", Store.space(member) + space);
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
