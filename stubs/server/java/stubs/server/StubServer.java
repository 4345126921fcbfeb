/*
 * Stands in for the app's backend, the host behind AppConfig.getBaseUrl(): the JSON API under
 * /api/v1/ (Retrofit services in com.solnotor.gezi.api.service), the fund-data download, captcha
 * images, avatars and logos, and the web pages the app opens. That server can't be had; this one
 * does the same work with its state in memory (users, cookie sessions, SMS/voice codes, captchas,
 * one-time tokens, cards, favourites, holdings, regular plans, the promotion) and starts from the
 * funds and banks in data.json beside it. Contract: shared/gaps/server.md.
 * Replies: HTTP 200 with {"code","msg","message","data","result"} (data/result and msg/message
 * mirrored); business errors carry their code there. Every absolute URL it builds comes from the
 * request's Host header. Stand-in-only endpoints live under /stub/ (codes a phone would show,
 * admin setters, the clock).
 * Run: StubServer.start(port) in-process (0 picks a free port), or main with the port.
 */
package stubs.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final String API = "/api/v1/";
    private static final String COOKIE = "gs_session";
    private static final int COOKIE_AGE = 30 * 24 * 3600;
    private static final long MINUTE = 60_000L;
    private static final String[] RISK = {"未评测", "保守型", "稳健型", "平衡型", "成长型", "进取型"};
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random rnd = new SecureRandom();

    // ---- state (one lock: this); reset() and /debug/clear start it over ----
    private long clockOffset;
    private int seq;
    private List<Fund> funds;
    private final Map<String, Fund> fundsByCode = new LinkedHashMap<>();
    private List<BankDef> banks;
    private String fundVersion;
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<Integer, User> usersById = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();          // phone|business_type|channel -> newest code
    private final Map<String, Long> lastSend = new HashMap<>();       // phone|channel -> ms
    private final Map<String, List<Long>> sends = new HashMap<>();    // phone -> send times (captcha rule)
    private final Map<String, Captcha> captchas = new HashMap<>();    // id and phone -> captcha
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Application> applications = new HashMap<>();
    private final Map<String, String[]> shown = new HashMap<>();      // phone -> {code, kind, time}: what the phone shows
    private JsonObject promotion;
    private final List<JsonObject> patches = new ArrayList<>();
    private final Map<String, byte[]> patchFiles = new HashMap<>();   // file name under /client_patches/ -> bytes

    // static.example, the app's fixed patch host (https only): an HTTPS server with the test certificate
    // (src/test/resources/static.example.p12, which the test JVM trusts through javax.net.ssl.trustStore), behind a
    // CONNECT proxy on cdnProxyPort(). A run points the JVM at that proxy: https.proxyHost=127.0.0.1, https.proxyPort.
    private final HttpsServer cdn;
    private final ServerSocket cdnProxy;

    private StubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        cdn = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.setHttpsConfigurator(new HttpsConfigurator(tls()));
        cdn.setExecutor(pool);
        cdn.createContext("/", this::handle);
        cdnProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    private static SSLContext tls() throws IOException {
        char[] password = "stand-in".toCharArray();
        try (InputStream in = StubServer.class.getResourceAsStream("/static.example.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** One CONNECT tunnel: whatever host it names, it ends at the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), cdn.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0, b = 0; last != 0x0d0a0d0a && b != -1; last = last << 8 | b) b = in.read();
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> pipe(in, server));
            pipe(server.getInputStream(), c);
        } catch (IOException ignored) {
            // the client or the HTTPS server closed the tunnel
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        server.cdn.start();
        server.pool.execute(() -> {
            while (!server.cdnProxy.isClosed()) {
                try {
                    Socket client = server.cdnProxy.accept();
                    server.pool.execute(() -> server.tunnel(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return server;
    }

    public void stop() {
        http.stop(0);
        cdn.stop(0);
        try {
            cdnProxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The port of the CONNECT proxy in front of static.example (https.proxyPort). */
    public int cdnProxyPort() {
        return cdnProxy.getLocalPort();
    }

    /** "http://127.0.0.1:PORT", no trailing slash: the value for the app's globalHost setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last code sent to this phone (SMS, voice or card opening), as the phone would show it. */
    public synchronized String lastCode(String phone) {
        String[] s = shown.get(phone);
        return s == null ? null : s[0];
    }

    /** The text of the captcha currently asked of this phone. */
    public synchronized String captchaText(String phone) {
        Captcha c = captchas.get(phone);
        return c == null ? null : c.answer;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + server.baseUrl() + " (globalHost); static.example through the https proxy 127.0.0.1:" + server.cdnProxyPort());
        Thread.currentThread().join();
    }

    // ================================ state types ================================

    static final class Fund {
        String fundCode, fundName, fundType, date, incDay, incWeek, incMonth, incYear;
        double nav;
        boolean isMonetary;
    }

    static final class BankDef {
        String bankSerial, bankName, color;
        List<String> bins;
        int sumLimit, dailyLimit, monthLimit, displayNum;
    }

    static final class User {
        int id;
        String phone, password, payPassword, gesture, email, nickname, customerName, idCard, avatarType;
        boolean openGesture, openFinger, newUser = true;
        byte[] avatar;
        int avatarVersion, risk, points;
        long created, updated;
        String confirmAmount = "";
        final List<Card> cards = new ArrayList<>();
        final Map<String, Fav> favs = new LinkedHashMap<>();
        final List<Plan> plans = new ArrayList<>();
        final List<JsonObject> products = new ArrayList<>();
    }

    static final class Card {
        BankDef bank;
        String number, tradeAccount;
    }

    static final class Fav {
        int topIndex = -1, index;
        long created;
    }

    static final class Plan {
        String aipId, fundCode;
        double amount;
        int day, delay;
        boolean active;
    }

    static final class Session {
        int userId;
        long expires;
    }

    static final class Code {
        String code, type, channel;
        long expires;
    }

    static final class Captcha {
        String id, answer;
    }

    static final class Token {
        String phone, purpose;
        int userId;
        long expires;
    }

    static final class Application {
        String id, card, name, idCard, phone, code;
        BankDef bank;
        int userId;
        long expires;
    }

    /** A business error: HTTP 200 with this code, message and data in the envelope. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, message, null);
    }

    private synchronized void reset() {
        clockOffset = 0;
        seq = 0;
        for (Map<?, ?> m : new Map<?, ?>[]{fundsByCode, usersByPhone, usersById, sessions, codes, lastSend, sends,
                captchas, tokens, applications, shown, patchFiles}) {
            m.clear();
        }
        patches.clear();
        Gson reader = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            Data data = reader.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            funds = data.funds;
            banks = data.banks;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Fund f : funds) {
            fundsByCode.put(f.fundCode, f);
        }
        fundVersion = sha(GSON.toJson(funds)).substring(0, 12);
        promotion = new JsonObject();
        promotion.addProperty("name", "none");
        promotion.addProperty("is_active", false);
        promotion.addProperty("is_alive", false);
        promotion.addProperty("has_gold", false);
        promotion.addProperty("times", 0);
    }

    static final class Data {
        List<Fund> funds;
        List<BankDef> banks;
    }

    /**
     * Every expiry (sessions, codes, tokens, card applications) and every next debit date is
     * measured against this shifted time. POST /stub/clock can therefore age them without waiting.
     */
    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ================================ HTTP plumbing ================================

    static final class Req {
        String method, path, host;
        Map<String, String> query = new HashMap<>();
        byte[] body;
        HttpExchange ex;
        final List<String> setCookies = new ArrayList<>();

        String q(String name) {
            return query.get(name);
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail(1, "参数错误");
            }
        }

        String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers == null) return null;
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals(name)) return pair.substring(eq + 1).trim();
                }
            }
            return null;
        }

        /** An absolute URL on this server, from the Host header the client used. */
        String abs(String path) {
            return "http://" + host + path;
        }
    }

    static final class Reply {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            String query = ex.getRequestURI().getRawQuery();
            parseForm(query, r.query);
            String override = r.q("_method");
            r.method = override != null ? override.toUpperCase(Locale.ROOT) : ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host != null ? host : "127.0.0.1:" + port();
            // The JDK server undoes Transfer-Encoding: chunked itself; this reads the decoded body.
            r.body = readAll(ex.getRequestBody());
            Reply reply;
            synchronized (this) {
                reply = route(r);
            }
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            send(ex, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, text(500, "text/plain; charset=utf-8", "stub server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean empty = reply.body == null || reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static Reply text(int status, String type, String body) {
        Reply reply = new Reply(type, body.getBytes(StandardCharsets.UTF_8));
        reply.status = status;
        return reply;
    }

    private static Reply envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("message", msg);
        m.put("data", data);
        m.put("result", data);
        return text(200, "application/json; charset=utf-8", GSON.toJson(m));
    }

    private static Reply ok(Object data) {
        return envelope(0, "ok", data);
    }

    private Reply route(Req r) {
        String p = r.path;
        try {
            if (p.startsWith(API)) return api(r, p.substring(API.length()));
            if (p.startsWith("/stub/")) return stub(r, p.substring(6));
            if (p.equals("/debug/clear")) {
                reset();
                return ok(null);
            }
            if (p.equals("/debug/delete_pay_pass")) {
                user(r).payPassword = null;
                return ok(null);
            }
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), f.data);
        }
        if (p.startsWith("/captcha/") && p.endsWith(".png")) return captchaImage(p.substring(9, p.length() - 4));
        if (p.startsWith("/static/")) return image(p);
        if (p.equals("/client_patches/configuration.json")) return text(200, "application/json", GSON.toJson(obj("android", patches)));
        if (p.startsWith("/client_patches/") && patchFiles.containsKey(p.substring(16))) {
            return new Reply("application/octet-stream", patchFiles.get(p.substring(16)));
        }
        return page(r, p);
    }

    private Reply api(Req r, String sub) {
        switch (r.method + " " + sub) {
            case "PUT auth/login/pass": return ok(login(r));
            case "POST auth/login/pass": return ok(resetLoginPassword(r));
            case "GET auth/logout": return ok(logout(r));
            case "GET auth/code/sms": return ok(sendCode(r, "sms"));
            case "GET auth/code/voice": return ok(sendCode(r, "voice"));
            case "POST auth/code/sms": return ok(checkCode(r));
            case "PUT auth/code/sms": return ok(codeLogin(r));
            case "POST auth/regist": return ok(register(r));
            case "POST user/verify/loginpwd": return ok(verifyLoginPassword(r));
            case "PUT user/account/login_password": return ok(changeLoginPassword(r));
            case "PUT user/account/pay_password": return ok(setPayPassword(r));
            case "GET user/profile": return ok(userView(user(r), r));
            case "PUT user/profile": return ok(putProfile(r));
            case "GET user/info": return ok(userInfo(user(r), r));
            case "PUT user/info": return ok(putUserInfo(r));
            case "POST user/avatar/upload": return ok(uploadAvatar(r));
            case "GET user/capital": return ok(holding(r));
            case "GET user/account/trade": return ok(cards(user(r), r));
            case "POST user/account/card": return ok(checkCard(r));
            case "POST user/account/auth": return ok(authCard(r));
            case "POST user/account/open": return ok(openAccount(r));
            case "GET meta/bank": return ok(bankList(r));
            case "GET meta/dict": return ok(new ArrayList<>());
            case "GET trade/regular/list": return ok(plans(user(r)));
            case "PUT trade/regular/delete": return ok(deletePlan(r));
            case "GET fundinfo/search/hots": return ok(hotFunds());
            case "POST fundinfo/search/result": return ok(search(r));
            case "GET fundinfo/search/download": return download();
            case "HEAD fundinfo/search/version": return version();
            case "GET fundinfo/choice/pick": return ok(pick(r));
            case "GET fundinfo/choice/throw": return ok(unpick(r));
            case "GET fundinfo/choice/query": return ok(favourites(user(r)));
            case "POST fundinfo/choice/update": return ok(updateFavourites(r));
            case "GET fundinfo/show": return ok(fundShow(r.q("fundtype")));
            case "GET theme/frame": return ok(new LinkedHashMap<>());
            case "GET fundinfo/banner":
            case "GET fundinfo/discovery":
            case "GET ad/get": return ok(new ArrayList<>());
            case "GET ojg/activity/action": return ok(promotion);
            default:
                break;
        }
        if ("GET".equals(r.method) && sub.startsWith("fundinfo/detail/")) {
            return ok(fundView(fund(sub.substring("fundinfo/detail/".length())), null));
        }
        Reply reply = envelope(5, "接口不存在", null);
        reply.status = 404;
        return reply;
    }

    // ================================ users, sessions, codes ================================

    private User user(Req r) {
        String id = r.cookie(COOKIE);
        Session s = id == null ? null : sessions.get(id);
        if (s == null || s.expires < now()) throw fail(1004, "用户未登录");
        return usersById.get(s.userId);
    }

    private User userOrNull(Req r) {
        try {
            return user(r);
        } catch (Fail f) {
            return null;
        }
    }

    private Map<String, Object> newSession(Req r, User u) {
        Session s = new Session();
        s.userId = u.id;
        s.expires = now() + COOKIE_AGE * 1000L;
        String id = hex(16);
        sessions.put(id, s);
        r.setCookies.add(COOKIE + "=" + id + "; Path=/; Max-Age=" + COOKIE_AGE);
        return userView(u, r);
    }

    private static String phoneOf(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw fail(1013, "手机号格式错误");
        return phone;
    }

    private static void checkPassword(String password) {
        if (password == null || !password.matches("[0-9A-Za-z]{6,20}")) throw fail(1, "密码须为6-20位字母或数字");
    }

    private Object login(Req r) {
        JsonObject o = r.json();
        String phone = phoneOf(field(o, null, "username", "phone_number"));
        User u = usersByPhone.get(phone);
        if (u == null) throw fail(1002, "用户不存在，请先注册");
        if (!hash(phone, field(o, null, "password")).equals(u.password)) throw fail(1005, "手机号码与密码不匹配");
        return newSession(r, u);
    }

    private Object logout(Req r) {
        String id = r.cookie(COOKIE);
        if (id != null) sessions.remove(id);
        r.setCookies.add(COOKIE + "=; Path=/; Max-Age=0");
        return null;
    }

    private Object sendCode(Req r, String channel) {
        String phone = phoneOf(r.q("phone_number"));
        String type = r.q("business_type");
        if (type == null || !type.matches("[1-4]")) throw fail(1, "参数错误");
        long now = now();
        Long last = lastSend.get(phone + "|" + channel);
        if (last != null && now - last < MINUTE) {
            throw new Fail(1006, "请不要在60秒内连续发送验证码", obj("time", (int) ((MINUTE - (now - last) + 999) / 1000)));
        }
        List<Long> times = sends.computeIfAbsent(phone, k -> new ArrayList<>());
        times.removeIf(t -> now - t > 60 * MINUTE);
        if (times.size() >= 3) {
            // From the fourth code within an hour on, the phone must also answer a captcha.
            Captcha c = captchas.get(phone);
            if (c == null) {
                c = new Captcha();
                c.id = hex(8);
                captchas.put(phone, c);
                captchas.put(c.id, c);
            }
            String given = r.q("verify_code");
            boolean none = given == null || given.trim().isEmpty();
            if (none || c.answer == null || !c.answer.equalsIgnoreCase(given.trim())) {
                c.answer = captchaAnswer();
                throw new Fail(none ? 1025 : 1026, none ? "请输入图形验证码" : "图形验证码错误", obj("url", "/captcha/" + c.id + ".png"));
            }
            c.answer = null;
        }
        User u = usersByPhone.get(phone);
        if ("4".equals(type) && u != null) throw fail(1001, "用户已存在");
        if (!"4".equals(type) && u == null) throw fail(1020, "该手机号码尚未注册");
        Code code = new Code();
        // No SMS or voice call goes out. The code is only stored in codes and shown, where
        // lastCode and GET /stub/sms read it.
        code.code = String.format("%06d", rnd.nextInt(1_000_000));
        code.type = type;
        code.channel = channel;
        code.expires = now + 10 * MINUTE;
        codes.put(phone + "|" + type + "|" + channel, code);
        lastSend.put(phone + "|" + channel, now);
        times.add(now);
        shown.put(phone, new String[]{code.code, channel + ":" + type, TIME.format(Instant.ofEpochMilli(now))});
        return obj("time", 60);
    }

    /** Takes a live code sent to this phone (of the given type, or any when null), or fails with 1007. */
    private Code takeCode(String phone, String value, String type) {
        for (Iterator<Map.Entry<String, Code>> it = codes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Code> e = it.next();
            Code c = e.getValue();
            if (e.getKey().startsWith(phone + "|") && (type == null || type.equals(c.type))
                    && c.code.equals(value) && c.expires >= now()) {
                it.remove();
                return c;
            }
        }
        throw fail(1007, "验证码错误或已过期");
    }

    private Object checkCode(Req r) {
        JsonObject o = r.json();
        String phone = String.valueOf(field(o, null, "phone_number", "phone")).trim();
        Code c = takeCode(phone, field(o, null, "code", "sms_code", "verify_code"), null);
        User u = usersByPhone.get(phone);
        Token t = new Token();
        t.phone = phone;
        t.userId = u == null ? 0 : u.id;
        t.purpose = "2".equals(c.type) ? "reset_login" : "3".equals(c.type) ? "pay" : "generic";
        t.expires = now() + 30 * MINUTE;
        String id = hex(16);
        tokens.put(id, t);
        return obj("token", id);
    }

    private Object codeLogin(Req r) {
        JsonObject o = r.json();
        String phone = phoneOf(field(o, null, "phone_number", "phone"));
        takeCode(phone, field(o, null, "code", "sms_code", "verify_code"), null);
        User u = usersByPhone.get(phone);
        if (u == null) throw fail(1002, "用户不存在，请先注册");
        return newSession(r, u);
    }

    private Object register(Req r) {
        // RegisterRequest(phone, password, code): its JSON names are accepted under these aliases.
        JsonObject o = r.json();
        String phone = phoneOf(field(o, "1\\d{10}", "phone_number", "username", "phone", "mobile"));
        if (usersByPhone.containsKey(phone)) throw fail(1001, "用户已存在");
        String password = field(o, null, "password", "pwd", "login_password");
        checkPassword(password);
        takeCode(phone, field(o, null, "code", "sms_code", "verify_code", "auth_code", "sms_verify_code"), "4");
        User u = new User();
        u.id = 10000 + usersById.size() + 1;
        u.phone = phone;
        u.password = hash(phone, password);
        u.created = u.updated = now();
        usersById.put(u.id, u);
        usersByPhone.put(phone, u);
        return newSession(r, u);
    }

    private Object verifyLoginPassword(Req r) {
        User u = user(r);
        if (!hash(u.phone, field(r.json(), null, "password")).equals(u.password)) throw fail(1011, "密码验证错误");
        return null;
    }

    private Object changeLoginPassword(Req r) {
        User u = user(r);
        JsonObject o = r.json();
        if (!hash(u.phone, field(o, null, "org_password")).equals(u.password)) throw fail(1011, "密码验证错误");
        String password = field(o, null, "new_password");
        checkPassword(password);
        u.password = hash(u.phone, password);
        u.updated = now();
        return userView(u, r);
    }

    private Token takeToken(String id, String purpose, String phone, int userId) {
        Token t = id == null ? null : tokens.get(id);
        if (t == null || t.expires < now() || !t.purpose.equals(purpose)
                || (phone != null && !phone.equals(t.phone)) || (userId != 0 && userId != t.userId)) {
            throw fail(6, "验证已失效，请重新获取验证码");
        }
        tokens.remove(id);
        return t;
    }

    private Object setPayPassword(Req r) {
        User u = user(r);
        JsonObject o = r.json();
        String password = field(o, null, "password");
        if (password == null || !password.matches("\\d{6}")) throw fail(1, "交易密码须为6位数字");
        takeToken(field(o, null, "token"), "pay", null, u.id);
        u.payPassword = hash(u.phone, password);
        u.updated = now();
        return userView(u, r);
    }

    private Object resetLoginPassword(Req r) {
        JsonObject o = r.json();
        String phone = field(o, null, "phone_number");
        String password = field(o, null, "password");
        checkPassword(password);
        Token t = takeToken(field(o, null, "token"), "reset_login", phone, 0);
        User u = usersByPhone.get(t.phone);
        if (u == null) throw fail(1002, "用户不存在，请先注册");
        u.password = hash(u.phone, password);
        u.updated = now();
        return userView(u, r);
    }

    private Object putProfile(Req r) {
        User u = user(r);
        JsonObject o = r.json();
        if (o.has("gesture_password")) u.gesture = field(o, null, "gesture_password");
        if (o.has("open_gesture_pass")) u.openGesture = o.get("open_gesture_pass").getAsBoolean();
        if (o.has("open_finger_unlock")) u.openFinger = o.get("open_finger_unlock").getAsBoolean();
        if (u.gesture == null || u.gesture.isEmpty()) {
            u.gesture = null;
            u.openGesture = false;
        }
        applyInfo(u, o);
        return userView(u, r);
    }

    private Object putUserInfo(Req r) {
        User u = user(r);
        applyInfo(u, r.json());
        return userInfo(u, r);
    }

    private void applyInfo(User u, JsonObject o) {
        if (o.has("email")) u.email = field(o, null, "email");
        String nick = field(o, null, "nickname", "name");
        if (nick != null) u.nickname = nick;
        u.updated = now();
    }

    private Object uploadAvatar(Req r) {
        User u = user(r);
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw fail(1010, "头像上传失败");
        byte[] part = multipartPart(r.body, type.substring(b + 9).replace("\"", "").split(";")[0].trim(), "upload");
        if (part == null || part.length == 0) throw fail(1010, "头像上传失败");
        u.avatar = part;
        u.avatarType = part.length > 3 && part[0] == (byte) 0x89 && part[1] == 'P' ? "image/png" : "image/jpeg";
        u.avatarVersion++;
        u.updated = now();
        return userInfo(u, r);
    }

    /** The bytes of the part whose headers mention the name (else the first part); lenient about quoting. */
    private static byte[] multipartPart(byte[] body, String boundary, String name) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (headers.contains("name=\"" + name)) return content;
            if (first == null) first = content;
            at = next + 2;
        }
        return first;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ================================ views ================================

    private Map<String, Object> userInfo(User u, Req r) {
        String display = u.nickname != null ? u.nickname : u.phone.substring(0, 3) + "****" + u.phone.substring(7);
        return obj("user_id", String.valueOf(u.id), "created", TIME.format(Instant.ofEpochMilli(u.created)),
                "last_update", TIME.format(Instant.ofEpochMilli(u.updated)), "phone", u.phone,
                "avatar", u.avatar == null ? null : r.abs("/static/avatar/" + u.id + "/" + u.avatarVersion + ".jpg"),
                "email", u.email, "name", display, "nickname", display);
    }

    /** The one view behind Login and User (a superset of both). */
    private Map<String, Object> userView(User u, Req r) {
        Map<String, Object> info = userInfo(u, r);
        return obj("user_id", u.id, "id", String.valueOf(u.id), "risk_ability", u.risk, "risk_ability_desc", RISK[u.risk],
                "new_user", u.newUser, "email_verified", false, "created", info.get("created"),
                "last_update", info.get("last_update"), "set_pay_pass", u.payPassword != null, "set_login_pass", u.password != null,
                "user_info", info, "open_account", u.idCard != null,
                "customer_info", u.idCard == null ? null : obj("identity_card", u.idCard, "customer_name", u.customerName),
                "open_gesture_pass", u.openGesture, "open_finger_unlock", u.openFinger, "gesture_password", u.gesture,
                "bank_num", u.cards.size(), "points", u.points, "name", info.get("name"), "nickname", info.get("nickname"));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // ================================ banks, cards, account opening ================================

    private Map<String, Object> bankView(BankDef b, Req r) {
        return obj("bank_name", b.bankName, "bank_serial", b.bankSerial, "bank_logo", r.abs("/static/bank/" + b.bankSerial + ".png"),
                "daily_limit", b.dailyLimit, "sum_limit", b.sumLimit, "month_limit", b.monthLimit, "capital_mode", "1",
                "display_num", b.displayNum);
    }

    private static String maskCard(String card) {
        return "**** **** **** " + card.substring(card.length() - 4);
    }

    private Object bankList(Req r) {
        List<Object> list = new ArrayList<>();
        for (BankDef b : banks) list.add(bankView(b, r));
        return list;
    }

    private List<Object> cards(User u, Req r) {
        List<Object> list = new ArrayList<>();
        for (Card c : u.cards) {
            Map<String, Object> m = bankView(c.bank, r);
            m.put("bank_account", maskCard(c.number));
            m.put("trade_account", c.tradeAccount);
            list.add(m);
        }
        return list;
    }

    /**
     * AccountBody (card, name, ID, phone, account id, SMS code): its JSON names are accepted under
     * these aliases, else by the shape of the values. Returns {card, name, id, phone, accountId, code}.
     */
    private static String[] accountBody(JsonObject o) {
        String id = field(o, "\\d{17}[\\dXx]|\\d{15}", "id_number", "identity_card", "id_card", "idNumber", "id_no");
        String card = field(o, null, "bank_account", "bankAccount", "card_no", "card_number", "bank_card");
        if (card == null) card = matching(o, "\\d{15,19}", id);
        return new String[]{card, field(o, "[\\u4e00-\\u9fa5·]{2,18}", "name", "customer_name", "real_name", "user_name"), id,
                field(o, "1\\d{10}", "phone", "phone_number", "mobile", "bank_phone"),
                field(o, "A\\d+", "account_id", "accountId", "apply_id", "id"),
                field(o, "\\d{4,6}", "sms_code", "code", "verify_code", "smsCode")};
    }

    /** Checks card, name and ID (1015, 1, 1014) and finds the card's bank by its number (2009). */
    private BankDef checkCardFields(String[] a) {
        if (a[0] == null || !a[0].matches("\\d{15,19}")) throw fail(1015, "银行卡号不合法");
        if (a[1] == null || !a[1].trim().matches("[\\u4e00-\\u9fa5·]{2,18}")) throw fail(1, "请输入真实姓名");
        if (!validId(a[2])) throw fail(1014, "身份证号码不合法");
        for (BankDef b : banks) {
            for (String bin : b.bins) {
                if (a[0].startsWith(bin)) return b;
            }
        }
        throw fail(2009, "暂不支持该卡号");
    }

    /**
     * The national ID rules also fix the region and birth-date digits. Here a 15-digit number
     * passes with no check at all. An 18-digit one is checked only by its last character, the
     * weighted digit sum mod 11 looked up in "10X98765432", so the region and birth-date digits
     * may be anything.
     */
    private static boolean validId(String id) {
        if (id == null) return false;
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static void checkBound(User u, String card) {
        for (Card c : u.cards) {
            if (c.number.equals(card)) throw fail(2002, "账户已存在");
        }
    }

    private Object checkCard(Req r) {
        User u = user(r);
        String[] a = accountBody(r.json());
        BankDef bank = checkCardFields(a);
        checkBound(u, a[0]);
        Map<String, Object> m = bankView(bank, r);
        m.put("bank_account", maskCard(a[0]));
        return m;
    }

    private Object authCard(Req r) {
        User u = user(r);
        String[] a = accountBody(r.json());
        BankDef bank = checkCardFields(a);
        checkBound(u, a[0]);
        Application app = new Application();
        app.id = "A" + (++seq);
        app.userId = u.id;
        app.card = a[0];
        app.name = a[1].trim();
        app.idCard = a[2].toUpperCase(Locale.ROOT);
        app.phone = phoneOf(a[3]);
        app.bank = bank;
        app.code = String.format("%06d", rnd.nextInt(1_000_000));
        app.expires = now() + 15 * MINUTE;
        applications.put(app.id, app);
        // As in sendCode, nothing reaches the phone: the opening code is only kept in the
        // application and in shown.
        shown.put(app.phone, new String[]{app.code, "sms:open", TIME.format(Instant.ofEpochMilli(now()))});
        return obj("id", app.id, "account_id", app.id);
    }

    private Object openAccount(Req r) {
        User u = user(r);
        String[] a = accountBody(r.json());
        Application app = a[4] == null ? null : applications.get(a[4]);
        if (app == null || app.userId != u.id || app.expires < now()) throw fail(2006, "本次申请已失效");
        if (!app.code.equals(a[5])) throw fail(2007, "验证码校验失败");
        if (u.idCard != null && (!u.idCard.equals(app.idCard) || !u.customerName.equals(app.name))) {
            throw fail(2004, "账户不可用");
        }
        checkBound(u, app.card);
        applications.remove(app.id);
        Card card = new Card();
        card.bank = app.bank;
        card.number = app.card;
        card.tradeAccount = "TA" + u.id + String.format("%03d", u.cards.size() + 1);
        u.cards.add(card);
        u.idCard = app.idCard;
        u.customerName = app.name;
        u.newUser = false;
        u.updated = now();
        Token t = new Token();
        t.phone = u.phone;
        t.userId = u.id;
        t.purpose = "pay";
        t.expires = now() + 30 * MINUTE;
        String token = hex(16);
        tokens.put(token, t);
        return obj("id", app.id, "account_id", app.id, "token", token);
    }

    // ================================ holdings and regular plans ================================

    private Object holding(Req r) {
        User u = user(r);
        if (u.idCard == null) throw fail(2003, "账户不存在");
        return holdingView(u, r);
    }

    /** Holding computed from the positions' shares and the catalogue's NAV and daily change. */
    private Map<String, Object> holdingView(User u, Req r) {
        String account = u.cards.isEmpty() ? null : u.cards.get(0).tradeAccount;
        double total = 0, last = 0, income = 0;
        String date = null;
        List<Object> products = new ArrayList<>();
        // Positions exist only as set through POST /stub/holding, because no purchase or
        // redemption endpoint is served. An account therefore holds nothing until that call fills
        // u.products.
        for (JsonObject p : u.products) {
            double productTotal = 0;
            List<Object> positions = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("positions")) {
                JsonObject pos = e.getAsJsonObject();
                Fund f = fund(field(pos, null, "fund_code"));
                double shares = Double.parseDouble(field(pos, null, "share_balance"));
                double capital = shares * f.nav, lastIncome = capital * Double.parseDouble(f.incDay) / 100;
                double totalIncome = pos.has("total_income") ? Double.parseDouble(field(pos, null, "total_income")) : 0;
                List<Object> prompts = new ArrayList<>();
                if (pos.has("prompt")) {
                    for (JsonElement pe : pos.getAsJsonArray("prompt")) {
                        String img = field(pe.getAsJsonObject(), null, "img");
                        prompts.add(obj("img", img != null && img.startsWith("/") ? r.abs(img) : img,
                                "msg", field(pe.getAsJsonObject(), null, "msg")));
                    }
                }
                positions.add(obj("account_id", account, "fund_name", f.fundName, "share_balance", money(shares),
                        "detail_url", "/fund/" + f.fundCode, "product_type", field(p, null, "product_type"),
                        "product_id", field(p, null, "product_id"), "confirm_order", field(pos, null, "confirm_order"),
                        "fund_code", f.fundCode, "total_income", money(totalIncome), "position_id", field(pos, null, "position_id"),
                        "last_date", f.date, "confirm_amount", field(pos, null, "confirm_amount"), "last_income", money(lastIncome),
                        "product_name", field(p, null, "product_name"), "total_capital", money(capital), "prompt", prompts,
                        "income_date", f.date));
                productTotal += capital;
                last += lastIncome;
                income += totalIncome;
                date = f.date;
            }
            total += productTotal;
            products.add(obj("product_id", field(p, null, "product_id"), "total_capital", money(productTotal),
                    "product_name", field(p, null, "product_name"), "product_type", field(p, null, "product_type"),
                    "color_frag", p.get("color_frag"), "positions", positions));
        }
        int count = 0;
        for (JsonObject p : u.products) count += p.getAsJsonArray("positions").size();
        return obj("user_id", u.id, "account_id", account, "total_capital", money(total), "last_income", money(last),
                "total_income", money(income), "confirm_amount", u.confirmAmount, "state", 1, "assets_count", count,
                "created", TIME.format(Instant.ofEpochMilli(u.created)), "income_date", date, "products", products,
                "regular", plans(u));
    }

    private List<Object> plans(User u) {
        List<Object> list = new ArrayList<>();
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZONE);
        // Plans exist only as added through POST /stub/regular, and no debit is ever made.
        // next_kkdate is the next time the day comes round after today: for day 8, asking on the
        // 8th gives the 8th of next month, and asking on the 7th gives tomorrow.
        for (Plan p : u.plans) {
            LocalDate next = today.withDayOfMonth(p.day);
            if (!next.isAfter(today)) next = next.plusMonths(1);
            list.add(obj("aip_id", p.aipId, "aip_detail_url", "/regular/" + p.aipId, "invest_name", fund(p.fundCode).fundName,
                    "apply_sum", money(p.amount), "kkdate_desc", "每月" + p.day + "日", "next_kkdate", next.toString(),
                    "next_kkdate_stamp", next.atStartOfDay(ZONE).toInstant().toEpochMilli(), "delay_count", p.delay,
                    "is_active", p.active));
        }
        return list;
    }

    private Object deletePlan(Req r) {
        User u = user(r);
        String id = field(r.json(), null, "aip_id");
        if (!u.plans.removeIf(p -> p.aipId.equals(id))) throw fail(8, "资源不存在或已删除");
        return null;
    }

    // ================================ funds and favourites ================================

    private Fund fund(String code) {
        Fund f = code == null ? null : fundsByCode.get(code);
        if (f == null) throw fail(8, "基金不存在");
        return f;
    }

    private Map<String, Object> fundView(Fund f, Fav fav) {
        Map<String, Object> m = obj("fund_code", f.fundCode, "fund_name", f.fundName, "fund_type", f.fundType, "nav", f.nav,
                "inc_day", f.incDay, "inc_week", f.incWeek, "inc_month", f.incMonth, "inc_year", f.incYear, "date", f.date,
                "detail_url", "/fund/" + f.fundCode, "is_monetary", f.isMonetary);
        if (fav != null) {
            m.put("created", fav.created);
            m.put("top_index", fav.topIndex);
            m.put("index", fav.index);
        }
        return m;
    }

    private List<Object> fundShow(String type) {
        List<Object> list = new ArrayList<>();
        for (Fund f : funds) {
            if (type == null || type.isEmpty() || type.equals(f.fundType)) list.add(fundView(f, null));
        }
        return list;
    }

    private List<Fund> hottest(int count) {
        List<Fund> list = new ArrayList<>(funds);
        list.sort(Comparator.comparingDouble((Fund f) -> Double.parseDouble(f.incYear)).reversed());
        return list.subList(0, Math.min(count, list.size()));
    }

    private Object hotFunds() {
        List<Object> list = new ArrayList<>();
        for (Fund f : hottest(10)) {
            list.add(obj("fundname", f.fundName, "fundcode", f.fundCode, "rate", f.incYear + "%", "detail_url", "/fund/" + f.fundCode));
        }
        return list;
    }

    private Object search(Req r) {
        JsonObject o = r.json();
        String words = field(o, null, "keywords");
        int limit = o.has("mode") ? o.get("mode").getAsInt() : 0;
        List<Object> found = new ArrayList<>();
        String key = words == null ? "" : words.trim().toLowerCase(Locale.ROOT);
        for (Fund f : funds) {
            if (key.isEmpty() || found.size() >= (limit > 0 ? limit : 50)) break;
            if (f.fundName.toLowerCase(Locale.ROOT).contains(key) || f.fundCode.contains(key)) {
                found.add(obj("fund_name", f.fundName, "fund_code", f.fundCode, "detail_url", "/fund/" + f.fundCode));
            }
        }
        return obj("search_result", found);
    }

    /** The whole catalogue as raw JSON (no envelope), read by the app with a streaming JsonReader. */
    private Reply download() {
        List<Object> list = new ArrayList<>();
        for (Fund f : funds) list.add(obj("fund_name", f.fundName, "fund_code", f.fundCode, "detail_url", "/fund/" + f.fundCode));
        return text(200, "application/json; charset=utf-8", GSON.toJson(obj("version", fundVersion, "result", list)));
    }

    private Reply version() {
        Reply reply = new Reply(null, null);
        reply.headers.put("ETag", "\"" + fundVersion + "\"");
        reply.headers.put("X-Fund-Data-Version", fundVersion);
        return reply;
    }

    private Object pick(Req r) {
        User u = user(r);
        Fund f = fund(r.q("fund_code"));
        Fav fav = u.favs.get(f.fundCode);
        if (fav == null) {
            fav = new Fav();
            for (Fav other : u.favs.values()) fav.index = Math.max(fav.index, other.index + 1);
            fav.created = now();
            u.favs.put(f.fundCode, fav);
        }
        return fundView(f, fav);
    }

    private Object unpick(Req r) {
        user(r).favs.remove(r.q("fund_code"));
        return null;
    }

    private List<Object> favourites(User u) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Fav> e : u.favs.entrySet()) list.add(fundView(fund(e.getKey()), e.getValue()));
        return list;
    }

    private Object updateFavourites(Req r) {
        User u = user(r);
        JsonElement dict = r.json().get("chopt_dict");
        if (dict == null || !dict.isJsonObject()) throw fail(1, "参数错误");
        for (Map.Entry<String, JsonElement> e : dict.getAsJsonObject().entrySet()) {
            Fav fav = u.favs.get(e.getKey());
            if (fav != null) fav.topIndex = e.getValue().getAsInt();
        }
        return null;
    }

    // ================================ captcha and images ================================

    private String captchaAnswer() {
        return String.format("%04d", rnd.nextInt(10_000));
    }

    /** Every fetch draws a new answer: the one the next verify_code is checked against. */
    private Reply captchaImage(String id) {
        Captcha c = captchas.get(id);
        if (c == null || !id.equals(c.id)) return text(404, "text/plain", "no such captcha");
        c.answer = captchaAnswer();
        return new Reply("image/png", Images.captcha(c.answer, rnd));
    }

    private Reply image(String path) {
        String[] parts = path.split("/");
        if (parts.length == 5 && parts[2].equals("avatar")) {
            User u = parts[3].matches("\\d{1,9}") ? usersById.get(Integer.valueOf(parts[3])) : null;
            if (u != null && u.avatar != null && parts[4].equals(u.avatarVersion + ".jpg")) {
                return new Reply(u.avatarType, u.avatar);
            }
        } else if (parts.length == 4 && parts[2].equals("bank") && path.endsWith(".png")) {
            for (BankDef b : banks) {
                if (parts[3].equals(b.bankSerial + ".png")) return new Reply("image/png", Images.disc(96, b.color));
            }
        } else if (path.endsWith(".png")) {
            String[] palette = {"#E8543C", "#F5A623", "#4A90E2", "#7ED321", "#9013FE"};
            return new Reply("image/png", Images.disc(160, palette[Math.floorMod(path.hashCode(), palette.length)]));
        }
        return text(404, "text/plain", "not found");
    }

    // ================================ stand-in-only endpoints ================================

    private Reply stub(Req r, String what) {
        try {
            return stubCall(r, what);
        } catch (Fail f) {
            throw f;
        } catch (RuntimeException e) {
            throw fail(1, "参数错误: " + e);
        }
    }

    private Reply stubCall(Req r, String what) {
        switch (r.method + " " + what) {
            case "GET sms": {
                String[] s = shown.get(r.q("phone_number"));
                if (s == null) throw fail(8, "没有发给该号码的验证码");
                return ok(obj("code", s[0], "kind", s[1], "sent", s[2]));
            }
            case "GET captcha": {
                Captcha c = captchas.get(String.valueOf(r.q("phone_number")));
                if (c == null || c.answer == null) throw fail(8, "该号码没有待答的图形验证码");
                return ok(obj("text", c.answer, "url", "/captcha/" + c.id + ".png"));
            }
            case "POST promotion": {
                JsonObject o = r.json();
                String name = o.has("name") ? field(o, null, "name") : "promo" + (++seq);
                JsonObject p = new JsonObject();
                p.addProperty("name", name);
                p.addProperty("title", "");
                p.addProperty("url", "/activity/" + name);
                p.addProperty("img", "/static/promo/" + name + ".png");
                p.addProperty("is_active", true);
                p.addProperty("is_alive", true);
                p.addProperty("has_gold", false);
                p.addProperty("times", 1);
                for (Map.Entry<String, JsonElement> e : o.entrySet()) p.add(e.getKey(), e.getValue());
                promotion = p;
                return ok(promotion);
            }
            case "POST patch": {
                // a patch for a Tinker id: an unsigned zip holding its meta, listed with its md5 (fields of the body override)
                JsonObject o = r.json();
                String name = "patch" + (++seq) + ".apk";
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                // A patch made by the Tinker build tool also carries dex, resource or
                // native-library diffs and is signed like the app. This zip holds only
                // assets/package_meta.txt.
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry("assets/package_meta.txt"));
                    out.write(("TINKER_ID=" + field(o, null, "version_to_patch") + "\nNEW_TINKER_ID=" + name + "\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                byte[] file = zip.toByteArray();
                patchFiles.put(name, file);
                JsonObject p = new JsonObject();
                p.addProperty("version_to_patch", "");
                p.addProperty("version", name);
                p.addProperty("patch_url", "https://static.example/client_patches/" + name);
                p.addProperty("timestamp", now());
                p.addProperty("md5", md5(file));
                p.addProperty("debug", false);
                for (Map.Entry<String, JsonElement> e : o.entrySet()) p.add(e.getKey(), e.getValue());
                patches.add(p);
                return ok(p);
            }
            case "POST holding": {
                // {"phone_number", "confirm_amount"?, "products":[{"product_name", "product_type"?, "color_frag"?,
                //   "positions":[{"fund_code", "share_balance", "total_income"?, "confirm_order"?, "prompt"?}]}]}
                JsonObject o = r.json();
                User u = usersByPhone.get(field(o, null, "phone_number"));
                if (u == null) throw fail(1002, "用户不存在");
                if (u.idCard == null) throw fail(2003, "账户不存在");
                u.products.clear();
                for (JsonElement e : o.getAsJsonArray("products")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    if (!p.has("product_id")) p.addProperty("product_id", "P" + (++seq));
                    if (!p.has("product_type")) p.addProperty("product_type", "1");
                    for (JsonElement pe : p.getAsJsonArray("positions")) {
                        JsonObject pos = pe.getAsJsonObject();
                        fund(field(pos, null, "fund_code"));
                        Double.parseDouble(field(pos, null, "share_balance"));
                        if (!pos.has("position_id")) pos.addProperty("position_id", "POS" + (++seq));
                    }
                    u.products.add(p);
                }
                u.confirmAmount = o.has("confirm_amount") ? field(o, null, "confirm_amount") : "";
                return ok(holdingView(u, r));
            }
            case "POST regular": {
                // {"phone_number", "fund_code", "apply_sum", "day"? (1-28), "is_active"?, "delay_count"?}
                JsonObject o = r.json();
                User u = usersByPhone.get(field(o, null, "phone_number"));
                if (u == null) throw fail(1002, "用户不存在");
                Plan p = new Plan();
                p.aipId = "AIP" + (++seq);
                p.fundCode = fund(field(o, null, "fund_code")).fundCode;
                p.amount = Double.parseDouble(field(o, null, "apply_sum"));
                p.day = o.has("day") ? o.get("day").getAsInt() : 8;
                if (p.day < 1 || p.day > 28) throw fail(1, "扣款日须为1-28");
                p.active = !o.has("is_active") || o.get("is_active").getAsBoolean();
                p.delay = o.has("delay_count") ? o.get("delay_count").getAsInt() : 0;
                u.plans.add(p);
                return ok(plans(u).get(u.plans.size() - 1));
            }
            case "POST clock": {
                clockOffset += Long.parseLong(r.q("advance")) * 1000;
                return ok(obj("now", TIME.format(Instant.ofEpochMilli(now()))));
            }
            default: {
                Reply reply = envelope(5, "接口不存在", null);
                reply.status = 404;
                return reply;
            }
        }
    }

    // ================================ web pages ================================

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply html(String title, String body) {
        return text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static final String LOGIN_LINK = "<p>请先<a href=\"javascript:nativeCommon.popupLoginDialog()\">登录</a></p>";

    private Reply page(Req r, String p) {
        User u = userOrNull(r);
        StringBuilder b = new StringBuilder();
        switch (p) {
            case "/general/wx_index_plus":
                b.append(u == null ? LOGIN_LINK : "<p>你好，" + esc((String) userInfo(u, r).get("name")) + "</p>");
                b.append("<h2>热门基金</h2><ul>");
                for (Fund f : hottest(5)) {
                    b.append("<li><a href=\"/fund/").append(f.fundCode).append("\">").append(esc(f.fundName))
                            .append("</a> 近一年 ").append(f.incYear).append("%</li>");
                }
                b.append("</ul><p><a href=\"/account/safecard\">安全卡</a> · <a href=\"/question\">常见问题</a></p>");
                return html("首页", b.toString());
            case "/account/safecard":
            case "/account/morecard": {
                boolean more = p.endsWith("morecard");
                if (u == null) return html(more ? "添加银行卡" : "安全卡", LOGIN_LINK);
                for (Card c : u.cards) b.append("<p>").append(esc(c.bank.bankName)).append(' ').append(maskCard(c.number)).append("</p>");
                if (u.cards.isEmpty()) b.append("<p>绑定一张本人银行卡作为安全卡，用于买入和取回资金。</p>");
                b.append("<p><a href=\"gezi://safecard?refer=").append(more ? "morecard" : "safecard").append("\">")
                        .append(u.cards.isEmpty() ? "立即绑定" : "添加银行卡").append("</a></p>");
                return html(more ? "添加银行卡" : "安全卡", b.toString());
            }
            case "/account/risk":
                return riskPage(r, u);
            case "/account/income":
            case "/account/analysis": {
                String title = p.endsWith("income") ? "资产详情" : "资产分析";
                if (u == null) return html(title, LOGIN_LINK);
                if (u.idCard == null) return html(title, "<p>尚未开户，暂无资产。</p>");
                Map<String, Object> h = holdingView(u, r);
                if (p.endsWith("income")) {
                    return html(title, "<p>总资产 " + h.get("total_capital") + " 元</p><p>昨日收益 " + h.get("last_income")
                            + " 元</p><p>累计收益 " + h.get("total_income") + " 元</p>");
                }
                b.append("<ul>");
                double total = Double.parseDouble((String) h.get("total_capital"));
                for (Object o : (List<?>) h.get("products")) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    double share = total > 0 ? Double.parseDouble((String) m.get("total_capital")) * 100 / total : 0;
                    b.append("<li>").append(esc((String) m.get("product_name"))).append(' ').append(m.get("total_capital"))
                            .append(" 元 (").append(money(share)).append("%)</li>");
                }
                return html(title, b.append("</ul>").toString());
            }
            case "/jifen/index":
                return html("我的积分", u == null ? LOGIN_LINK : "<p>当前积分 " + u.points + "</p>");
            case "/question":
                return html("常见问题", "<h3>如何绑定银行卡？</h3><p>在“安全卡”页面填写本人姓名、身份证号和银行卡号，再输入短信验证码。</p>"
                        + "<h3>忘记交易密码怎么办？</h3><p>在“密码管理”中通过短信验证码重新设置。</p>");
            case "/invite/invite":
                return html("邀请好友", u == null ? LOGIN_LINK : "<p>我的邀请码 " + u.id + "</p>");
            default:
                break;
        }
        if (p.startsWith("/fund/") && fundsByCode.containsKey(p.substring(6))) {
            Fund f = fundsByCode.get(p.substring(6));
            return html(f.fundName, "<p>代码 " + f.fundCode + " · " + esc(f.fundType) + "</p><p>单位净值 "
                    + String.format(Locale.ROOT, "%.4f", f.nav) + " (" + f.date + ")</p><p>日涨幅 " + f.incDay + "% · 近一周 "
                    + f.incWeek + "% · 近一月 " + f.incMonth + "% · 近一年 " + f.incYear + "%</p>");
        }
        if (p.startsWith("/regular/") && u != null) {
            for (Object o : plans(u)) {
                Map<?, ?> m = (Map<?, ?>) o;
                if (p.substring(9).equals(m.get("aip_id"))) {
                    return html("定投详情", "<p>" + esc((String) m.get("invest_name")) + "</p><p>每期 " + m.get("apply_sum")
                            + " 元，" + m.get("kkdate_desc") + "扣款</p><p>下次扣款 " + m.get("next_kkdate") + "</p><p>"
                            + (Boolean.TRUE.equals(m.get("is_active")) ? "进行中" : "已暂停") + "</p>");
                }
            }
        }
        if (p.startsWith("/activity/") && p.substring(10).equals(field(promotion, null, "name"))) {
            return html(field(promotion, null, "title"), "<p>活动 " + esc(p.substring(10)) + "</p>");
        }
        return text(404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>404</h1><p>" + esc(p) + "</p></body></html>");
    }

    /** GET shows the questionnaire; the form posts back here and sets risk_ability and its description. */
    private Reply riskPage(Req r, User u) {
        if (u == null) return html("风险评测", LOGIN_LINK);
        StringBuilder b = new StringBuilder();
        if ("POST".equals(r.method)) {
            Map<String, String> form = new HashMap<>();
            parseForm(new String(r.body, StandardCharsets.UTF_8), form);
            String level = form.get("risk_ability");
            if (level != null && level.matches("[1-5]")) {
                u.risk = Integer.parseInt(level);
                u.updated = now();
                return html("风险评测", "<p>评测完成：" + RISK[u.risk] + "</p><p><a href=\"javascript:nativeCommon.close()\">返回</a></p>");
            }
            b.append("<p>提交风险承受能力失败，请选择一项</p>");
        }
        b.append("<form method=\"post\" action=\"/account/risk\"><p>您能承受的最大亏损是？</p>");
        for (int i = 1; i < RISK.length; i++) {
            b.append("<p><label><input type=\"radio\" name=\"risk_ability\" value=\"").append(i).append('"')
                    .append(i == u.risk ? " checked" : "").append("> ").append(RISK[i]).append("</label></p>");
        }
        return html("风险评测", b.append("<p><button type=\"submit\">提交</button></p></form>").toString());
    }

    // ================================ small helpers ================================

    /** The first of the keys present with a value; else the first string value that matches the pattern. */
    private static String field(JsonObject o, String pattern, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return pattern == null ? null : matching(o, pattern, null);
    }

    private static String matching(JsonObject o, String pattern, String except) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonPrimitive()) continue;
            String v = e.getValue().getAsString();
            if (v.matches(pattern) && !v.equals(except)) return v;
        }
        return null;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String hash(String phone, String password) {
        return password == null ? "" : sha(phone + ":" + password);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
