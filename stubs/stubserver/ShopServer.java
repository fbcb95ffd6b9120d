/*
 * Stand-in for the shop's servers (they can't be reached from here): answers only what the app's
 * NetService callers send, at the paths the code uses (hosts ignored; the app's NetWork setting
 * "xiaobumall.server" points every request here). Users come from users.csv beside this file,
 * the version answer from server.properties; tokens and uploaded files live until restart.
 * Start: mvn -B -ntp -q compile exec:java -Dexec.mainClass=stubserver.ShopServer -Dexec.args=8090
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class ShopServer {
    private static final Gson GSON = new Gson();

    /** username -> {password, realname, upsite, userimg} */
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** token -> username */
    public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** key -> file bytes */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** deviceToken -> the registration's fields (username once bound) */
    public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** recorded location entities, track points and signatures, each with its "username" */
    public final List<Map<String, String>> entities = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> tracks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> signs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Properties settings = new Properties();
    private final HttpServer http;

    public ShopServer(int port, String dir) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dir, "users.csv"), StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            Map<String, String> user = new HashMap<>();
            user.put("password", f[1]);
            user.put("realname", f[2]);
            user.put("upsite", f[3]);
            user.put("userimg", "");
            users.put(f[0], user);
        }
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(Paths.get(dir, "server.properties").toFile()), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        JsonObject out = new JsonObject();
        if (path.endsWith("/ucenter/user/doLoginUseTokenAjax")) {
            Map<String, String> user = users.get(q.get("username"));
            if (user != null && user.get("password").equals(q.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, q.get("username"));
                JsonObject data = new JsonObject();
                data.addProperty("username", q.get("username"));
                data.addProperty("token", token);
                out.add("data", data);
                out.addProperty("status", 0);
            } else {
                fail(out, "用户名或密码错误");
            }
        } else if (path.endsWith("/ucenter/user/getUserInfoByTokenAjax")) {
            String username = tokens.get(q.get("token"));
            if (username == null) {
                out.addProperty("status", -1);
                out.addProperty("errmsg", "登录已失效");
            } else {
                Map<String, String> user = users.get(username);
                JsonObject data = new JsonObject();
                data.addProperty("uid", String.valueOf(new ArrayList<>(users.keySet()).indexOf(username) + 1));
                data.addProperty("level", "1");
                data.addProperty("username", username);
                data.addProperty("realname", user.get("realname"));
                data.addProperty("userimg", user.get("userimg"));
                data.addProperty("upsite", user.get("upsite"));
                out.add("data", data);
                out.addProperty("status", 0);
            }
        } else if (path.endsWith("/filemanager/file/uploadAjax")) {
            Map<String, Object> part = filePart(body, type, "imgFile");
            if (part == null) {
                out.addProperty("status", "1");
                out.addProperty("errmsg", "没有文件");
            } else {
                String key = UUID.randomUUID().toString().replace("-", "");
                byte[] bytes = (byte[]) part.get("bytes");
                files.put(key, bytes);
                JsonObject data = new JsonObject();
                data.addProperty("key", key);
                data.addProperty("name", (String) part.get("name"));
                data.addProperty("size", String.valueOf(bytes.length));
                data.addProperty("url", "/filemanager/file/file?key=" + key);
                out.add("data", data);
                out.addProperty("status", "0");
            }
        } else if (path.endsWith("/filemanager/file/file")) {
            byte[] bytes = files.get(q.get("key"));
            if (bytes == null) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                reply(ex, 200, "application/octet-stream", bytes);
            }
            return;
        } else if (path.endsWith("/ucenter/user/setPortraitAjax")) {
            String username = tokens.get(q.get("token"));
            if (username == null || !files.containsKey(q.get("key"))) {
                fail(out, "token或key无效");
            } else {
                users.get(username).put("userimg", q.get("key"));
                out.addProperty("status", 0);
            }
        } else if (path.endsWith("/app/core/version/getVersionAjax")) {
            JsonObject data = new JsonObject();
            data.addProperty("version", settings.getProperty("version"));
            data.addProperty("url", "http://127.0.0.1:" + port() + "/download/xiaobu.apk");
            data.addProperty("versiontype", settings.getProperty("versiontype"));
            data.addProperty("information", settings.getProperty("information"));
            out.add("data", data);
            out.addProperty("status", 0);
        } else if (path.equals("/download/xiaobu.apk")) {
            reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(settings.getProperty("apk"))));
            return;
        } else if (path.endsWith("/app/core/terminal/addterminalajax") || path.endsWith("/app/core/terminal/updateterminalajax")) {
            if (isEmpty(q.get("registrationId")) || isEmpty(q.get("deviceToken"))) {
                fail(out, "registrationId或deviceToken为空");
            } else {
                Map<String, String> device = devices.get(q.get("deviceToken"));
                if (device == null) {
                    device = new HashMap<>();
                    devices.put(q.get("deviceToken"), device);
                }
                device.putAll(q);
                out.addProperty("status", 0);
            }
        } else if (path.endsWith("/Trajectory/entityAjax")) {
            record(out, q, entities);
        } else if (path.endsWith("/Trajectory/addTrackApi")) {
            Map<String, String> point = new HashMap<>();
            JsonObject json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            for (String key : json.keySet()) {
                point.put(key, json.get(key).getAsString());
            }
            record(out, point, tracks);
        } else if (path.endsWith("/Process/signAjax")) {
            record(out, q, signs);
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Records the fields for the token's user; status 1 for an unknown token. */
    private void record(JsonObject out, Map<String, String> fields, List<Map<String, String>> into) {
        String username = tokens.get(fields.get("token"));
        if (username == null) {
            fail(out, "token无效");
            return;
        }
        fields.put("username", username);
        into.add(fields);
        out.addProperty("status", 0);
    }

    private static void fail(JsonObject out, String errmsg) {
        out.addProperty("status", 1);
        out.addProperty("errmsg", errmsg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** The named part of a multipart/form-data body: its file name and bytes. */
    private static Map<String, Object> filePart(byte[] body, String type, String field) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : all.split(boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"" + field + "\"")) {
                continue;
            }
            String head = part.substring(0, headEnd);
            int n = head.indexOf("filename=\"");
            Map<String, Object> result = new HashMap<>();
            result.put("name", n < 0 ? field : head.substring(n + 10, head.indexOf('"', n + 10)));
            String content = part.substring(headEnd + 4, part.length() - 2);
            result.put("bytes", content.getBytes(StandardCharsets.ISO_8859_1));
            return result;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, "stubs/stubserver");
        System.out.println("shop stand-in on http://127.0.0.1:" + server.port());
    }
}
