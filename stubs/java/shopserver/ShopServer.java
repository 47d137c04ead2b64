/*
 * Small working stand-in for the shop's HTTP server (the real one is not available here),
 * bound to 127.0.0.1. Accounts and WeChat users come from /shopserver/accounts.json on the
 * class path.
 *
 * Rules of this stand-in:
 * - Every login (password, SMS or WeChat) issues a fresh random key, a session for that account;
 *   logout revokes it.
 * - SMS codes are 6 random digits for a known account phone, single use; only the last code sent
 *   to a phone is accepted. The SMS outlet prints "SMS to <phone>: <code>" and keeps the last
 *   message per phone (lastSms).
 * - A WeChat auth code is "auth-" followed by the WeChat user's openid.
 * - There is no order database: an order's amount is derived from its order_sn (see amount).
 * - Payment signs are MD5 (hex, upper case) of the sorted k=v pairs joined with '&', followed by
 *   "&key=" + SIGN_KEY (see sign). WeChat Pay signs appid, noncestr, package ("Sign=WXPay"),
 *   partnerid, prepayid and timestamp.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShopServer {
    public static final String SIGN_KEY = "shopserver-stand-in-sign-key";
    public static final String WX_APP_ID = "wx0standin000001";
    public static final String WX_PARTNER_ID = "1900000001";
    public static final String ALIPAY_APP_ID = "2021000000000001";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> PATHS = List.of("/index.php/mobile/Login/index.html",
            "/index.php/mobile/Logout/index.html", "/mobile/Connect/get_sms_captcha",
            "/mobile/Connect/sms_login", "/mobile/Wxauto/openid");

    static final class Account {
        String username, password, phone, userid, agent4_id;
    }

    static final class WxUser {
        String openid, unionid, phone, username;
    }

    private static final class Data {
        List<Account> accounts;
        List<WxUser> wechatUsers;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, WxUser> wxUsers = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // key -> username
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // phone -> live code
    private final Map<String, String> smsOutlet = new ConcurrentHashMap<>(); // phone -> last SMS
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ShopServer(int port) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shopserver/accounts.json")) {
            if (in == null) {
                throw new IOException("/shopserver/accounts.json not on the class path");
            }
            Data data = GSON.fromJson(new InputStreamReader(in, UTF_8), Data.class);
            data.accounts.forEach(a -> accounts.put(a.username, a));
            data.wechatUsers.forEach(w -> wxUsers.put(w.openid, w));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS text (the code) sent to this phone, or null. */
    public String lastSms(String phone) {
        return smsOutlet.get(phone);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            Object reply = switch (ex.getRequestMethod() + " " + path) {
                case "POST /index.php/mobile/Login/index.html" -> login(form);
                case "POST /index.php/mobile/Logout/index.html" -> logout(form);
                case "GET /mobile/Connect/get_sms_captcha" -> smsCaptcha(query);
                case "POST /mobile/Connect/sms_login" -> smsLogin(form);
                case "GET /mobile/Wxauto/openid" -> wxOpenid(query);
                case "POST /index.php" -> !"flow".equals(query.get("m")) ? null
                        : "pay".equals(query.get("a")) ? pay(false, form)
                        : "wxpay".equals(query.get("a")) ? pay(true, form) : null;
                default -> null;
            };
            if (reply == null) {
                ex.sendResponseHeaders(PATHS.contains(path) ? 405 : 404, -1);
                return;
            }
            byte[] body = GSON.toJson(reply).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (IllegalArgumentException e) { // malformed %-escape
            ex.sendResponseHeaders(400, -1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> login(Map<String, String> f) {
        String password = f.get("password");
        Account a = accounts.get(f.getOrDefault("username", ""));
        if (a == null) {
            return message("404", "用户不存在");
        }
        if (!a.password.equals(password)) {
            return message("401", "密码错误");
        }
        return result("登录成功", newSession(a));
    }

    private Map<String, Object> logout(Map<String, String> f) {
        String key = f.get("key"), username = f.get("username");
        if (key != null && username != null && sessions.remove(key, username)) {
            return message("200", "退出成功");
        }
        return message("401", "登录已失效");
    }

    private Map<String, Object> smsCaptcha(Map<String, String> q) {
        String phone = q.get("phone");
        if (accountByPhone(phone) == null) {
            return message("404", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        smsOutlet.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return message("200", "验证码已发送");
    }

    private Map<String, Object> smsLogin(Map<String, String> f) {
        String phone = f.get("usermobile"), code = f.get("mobilecode");
        Account a = accountByPhone(phone);
        if (a == null) {
            return message("404", "该手机号未注册");
        }
        if (code == null || !codes.remove(phone, code)) {
            return message("401", "验证码错误");
        }
        return result("登录成功", newSession(a));
    }

    private Map<String, Object> wxOpenid(Map<String, String> q) {
        String code = q.getOrDefault("code", "");
        WxUser w = code.startsWith("auth-") ? wxUsers.get(code.substring(5)) : null;
        if (w == null) {
            return message("401", "微信授权码无效");
        }
        Account a = w.username == null ? null : accounts.get(w.username);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("has_user", String.valueOf(a != null));
        if (a != null) {
            r.putAll(newSession(a));
        }
        r.put("openid", w.openid);
        r.put("unionid", w.unionid);
        if (a == null) {
            r.put("site_phone", w.phone);
        }
        return result("获取成功", r);
    }

    private Map<String, Object> pay(boolean wx, Map<String, String> f) {
        String token = f.get("token"), order = f.get("order_sn");
        Account a = token == null ? null : accounts.get(sessions.getOrDefault(token, ""));
        if (a == null || !a.userid.equals(f.get("user_id"))) {
            return Map.of("status", "401", "data", "", "message", "登录已失效");
        }
        if (order == null || order.isEmpty()) {
            return Map.of("status", "400", "data", "", "message", "订单号不能为空");
        }
        Map<String, String> p = new TreeMap<>();
        if (wx) {
            p.put("appid", WX_APP_ID);
            p.put("partnerid", WX_PARTNER_ID);
            p.put("prepayid", "wx" + md5(order).substring(0, 28).toLowerCase());
            p.put("package", "Sign=WXPay");
            p.put("noncestr", randomHex(16));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("sign", sign(p));
            return Map.of("status", "200", "data", p);
        }
        p.put("app_id", ALIPAY_APP_ID);
        p.put("buyer_id", a.userid);
        p.put("out_trade_no", order);
        p.put("subject", "订单 " + order);
        p.put("total_amount", amount(order));
        p.put("sign_type", "MD5");
        StringJoiner s = new StringJoiner("&");
        p.forEach((k, v) -> s.add(k + "=" + URLEncoder.encode(v, UTF_8)));
        return Map.of("status", "200", "data", s + "&sign=" + sign(p));
    }

    /** Amount in yuan derived from the order number: 1.00 to 999.99. */
    public static String amount(String orderSn) {
        int cents = 100 + Math.floorMod(orderSn.hashCode(), 99_900);
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    /** MD5 (upper-case hex) of the sorted k=v pairs joined with '&' plus "&key=" + SIGN_KEY. */
    public static String sign(Map<String, String> params) {
        StringJoiner s = new StringJoiner("&");
        new TreeMap<>(params).forEach((k, v) -> s.add(k + "=" + v));
        return md5(s + "&key=" + SIGN_KEY);
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            return HexFormat.of().withUpperCase().formatHex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> newSession(Account a) {
        String key = randomHex(16);
        sessions.put(key, a.username);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("username", a.username);
        r.put("userid", a.userid);
        r.put("key", key);
        r.put("agent4_id", a.agent4_id);
        return r;
    }

    private Account accountByPhone(String phone) {
        return accounts.values().stream().filter(a -> a.phone.equals(phone)).findFirst().orElse(null);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, Object> message(String code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> result(String message, Map<String, Object> result) {
        Map<String, Object> r = message("200", message);
        r.put("result", result);
        return r;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.putIfAbsent(URLDecoder.decode(k, UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }
}
