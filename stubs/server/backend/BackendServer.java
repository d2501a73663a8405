/*
 * Stand-in for the SDK's backend server: one HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that serves every path in LoginUrls, keeps its state in memory and
 * computes each answer from the request. Its settings (the server switches, announcements, daily
 * play quotas, ...) are set through its own methods by the tests and the example, not through the
 * SDK. Compiled for the tests and the example only.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class BackendServer {
    /** A request as the handlers see it: path, form and query fields, cookies and raw body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        final List<String> setCookies = new ArrayList<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** An account the server holds. */
    public static class Account {
        public final String userId;
        public final String openId;
        public String token;
        public String nickname = "";
        public String loginType;
        public String mobile = "";
        public boolean realNameValid;
        public boolean adult;
        public final List<String> devices = new ArrayList<>();

        Account(String userId, String loginType) {
            this.userId = userId;
            this.openId = "open_" + userId;
            this.token = UUID.randomUUID().toString();
            this.loginType = loginType;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            json.put("open_id", openId);
            json.put("token", token);
            json.put("nickname", nickname);
            json.put("login_type", loginType);
            json.put("account_type", loginType);
            json.put("mobile", mobile);
            json.put("did", devices.isEmpty() ? "" : devices.get(devices.size() - 1));
            json.put("real_name_valid", realNameValid);
            json.put("is_adult", adult);
            json.put("need_adult_tip", realNameValid && adult);
            return json;
        }
    }

    /** Thrown by a handler to answer an error. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1000;

    /** The server switches the config request answers with. */
    public final JSONObject settings = new JSONObject();
    /** The code of the config reply. */
    public volatile int configCode = 0;
    /** The announcements: id, rate, type, title, content, url. */
    public final List<JSONObject> announces = new CopyOnWriteArrayList<>();
    /** Files served as they are, by path (an update's package, a web page). */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The feedbacks received, with their threads; a test may add a reply to one. */
    public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();
    /** The ad coupons each player holds, by open id. */
    public final Map<String, Integer> coupons = new java.util.concurrent.ConcurrentHashMap<>();
    /** The orders created. */
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    /** Uploaded files by the path they are served at. */
    public final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    /** The ids of the server videos a game may share. */
    public final java.util.Set<String> videos = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** What was shared: the path of an uploaded recording, or a server video's id. */
    public final List<String> shared = new CopyOnWriteArrayList<>();
    /** Every request path received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Events received by the reporter and the batch sender. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Headers of the reports received. */
    public final List<JSONObject> reportHeaders = new CopyOnWriteArrayList<>();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> visitorByDevice = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        registerAll();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address to point LoginUrls at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what tests and the example read and set -------------------------------------------

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized Account account(String userId) {
        return accounts.get(userId);
    }

    public synchronized Account accountByMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    public synchronized int accountCount() {
        return accounts.size();
    }

    /** An account that already exists on the server, as after an earlier login on another device. */
    public synchronized Account addAccount(String loginType, String mobile, String nickname) {
        Account account = newAccount(loginType);
        account.mobile = mobile;
        account.nickname = nickname;
        return account;
    }

    /** Minutes a user (by id) or a device (by device id) has played today. */
    public final Map<String, Integer> played = new java.util.concurrent.ConcurrentHashMap<>();

    public int count(String path) {
        int n = 0;
        for (String p : requests) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }

    public void setting(String key, Object value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- plumbing -----------------------------------------------------------------------------

    void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = read(exchange);
        requests.add(request.path);
        synchronized (this) {
            String device = request.get("device_id");
            if (!device.isEmpty()) {
                request.setCookies.add("lg_device=" + device + "; Path=/");
            }
        }
        Handler handler = handlers.get(request.path);
        byte[] file = files.containsKey(request.path) ? files.get(request.path) : uploads.get(request.path);
        if (file != null) {
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        byte[] answer;
        int status = 200;
        try {
            if (handler == null) {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                Object result = handler.handle(request);
                JSONObject reply = result instanceof JSONObject && ((JSONObject) result).has("message")
                        ? (JSONObject) result : success(result);
                reply.put("server_timestamp", today().getTime() / 1000);
                answer = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            answer = error(refusal.code, refusal.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        for (String cookie : request.setCookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static JSONObject success(Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("message", "success");
        json.put("data", data == null ? new JSONObject() : data);
        return json;
    }

    static JSONObject error(int code, String message) {
        try {
            JSONObject data = new JSONObject();
            data.put("error_code", code);
            data.put("error_msg", message);
            JSONObject json = new JSONObject();
            json.put("message", "error");
            json.put("data", data);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        request.body = bytes.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9));
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static void parseMultipart(Request request, String boundary) {
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (name == null) {
                continue;
            }
            if (filename != null) {
                request.files.put(name + ":" + request.files.size() + ":" + filename, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 2;
        return head.substring(start, head.indexOf('"', start));
    }

    synchronized Account newAccount(String loginType) {
        Account account = new Account(String.valueOf(nextUserId++), loginType);
        accounts.put(account.userId, account);
        return account;
    }

    String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Devices whose real name was checked, with whether the person is an adult. */
    final Map<String, Boolean> deviceAdult = new HashMap<>();
    /** The server's clock; tests may move it. */
    public volatile long clockOffsetMillis;

    public Date today() {
        return new Date(System.currentTimeMillis() + clockOffsetMillis);
    }

    synchronized boolean deviceVerified(String device) {
        return deviceAdult.containsKey(device);
    }

    synchronized void remember(Account account, String device) {
        if (device != null && !device.isEmpty() && !account.devices.contains(device)) {
            account.devices.add(device);
        }
    }

    synchronized boolean nicknameTaken(String name, Account except) {
        for (Account account : accounts.values()) {
            if (account != except && name.equals(account.nickname)) {
                return true;
            }
        }
        return false;
    }

    /** The account a request names by open_id and token, or by user_id and token. */
    synchronized Account authorized(Request request) throws Refusal {
        for (Account account : accounts.values()) {
            boolean named = account.openId.equals(request.get("open_id")) || account.userId.equals(request.get("user_id"));
            if (named && account.token.equals(request.get("token"))) {
                return account;
            }
        }
        throw new Refusal(10001, "登录已失效，请重新登录");
    }

    // ---- the paths --------------------------------------------------------------------------

    private void registerAll() {
        on("/game_sdk/config", request -> {
            JSONObject reply = success(settings);
            reply.put("code", configCode);
            return reply;
        });
        on("/game_sdk/announce", request -> {
            JSONObject data = new JSONObject();
            data.put("announces", new JSONArray(announces));
            return data;
        });
        on("/game_sdk/cross_promotion", request -> {
            JSONObject data = new JSONObject();
            data.put("games", new JSONArray());
            return data;
        });
        on("/game_sdk/privacy/popup", request -> {
            JSONObject data = new JSONObject();
            data.put("use_privacy_popup", settings.optBoolean("use_privacy_popup"));
            return data;
        });
        Logins.register(this);
        RealNames.register(this);
        PlayTime.register(this);
        Feedbacks.register(this);
        Payments.register(this);
        Vapp.register(this);
        Reports.register(this);
        Videos.register(this);
    }
}
