/*
 * Stand-in for the own-account SDK's server (com.xh.sdk: sign-in, anti-addiction, billing, notices)
 * and for the game page host. A plain HTTP server on 127.0.0.1 (port 18080 is the app's setting).
 * It checks each request's sign the way HttpsParam signs it, keeps the accounts it registers and the
 * tokens it issues, sends SMS codes nowhere (smsCode() shows them to the caller), verifies
 * real names by the ID number's form and birth date, and answers every order query unpaid. It
 * also serves the game page, notices, agreement pages, the user centre, a cashier page that
 * cannot take money, and placeholder ball images.
 */
package stub.xhsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wx.fx.core.WXinSDK;
import com.xh.libcommon.tools.encrypt.EncryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class XhSdkServer {
    public static final int DEFAULT_PORT = 18080;

    private static XhSdkServer running;
    private static volatile boolean notices;
    private static volatile boolean realNameRequired;
    private static volatile long heartbeatMinutes = 3;

    private final HttpServer http;
    private final String base;
    private final String gameKey;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger seq = new AtomicInteger();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();

    private static final class Account {
        String uid, uname, password, mobile, token;
        boolean authed, adult;
    }

    private XhSdkServer(int port, String gameKey) throws IOException {
        this.gameKey = gameKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "xhsdk-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once (port 0 picks a free port); gameKey must be the app's XH_GAME_KEY. */
    public static synchronized String start(int port, String gameKey) throws IOException {
        if (running == null) {
            running = new XhSdkServer(port, gameKey);
        }
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The last SMS code sent to this phone number for this code type, or null. */
    public static String smsCode(String mobile, String type) {
        return running == null ? null : running.codes.get(mobile + "|" + type);
    }

    /** The form parameters of the last request to path, or null. */
    public static Map<String, String> lastParams(String path) {
        return running == null ? null : running.lastParams.get(path);
    }

    /** Startup/login web notices and the top message on (state 1) or off (state 0). */
    public static void setNotices(boolean value) {
        notices = value;
    }

    /** Accounts without a verified real name must verify before playing. */
    public static void setRealNameRequired(boolean value) {
        realNameRequired = value;
    }

    /** Play-time report interval (minutes) handed to unverified and minor players. */
    public static void setHeartbeatMinutes(long minutes) {
        heartbeatMinutes = minutes;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/")) {
                Map<String, String> p = params(ex);
                lastParams.put(path, p);
                send(ex, 200, "application/json", api(path, p).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.contains("full") ? 96 : 48, path.contains("full") ? 0xFFFF9800 : 0xFF1990FF));
            } else {
                String page = page(path, ex.getRequestURI().getQuery());
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** Same rule as HttpsParam.encodeMd5Parameter: sorted k=v& pairs, then the game key, MD5 hex. */
    static String sign(Map<String, String> p, String gameKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append(gameKey).toString());
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", "成功").put("data", data);
    }

    private JSONObject api(String path, Map<String, String> p) throws JSONException {
        if (!sign(p, gameKey).equals(p.get("sign"))) {
            return fail(401, "签名错误");
        }
        Account acc = p.get("access_token") == null ? null : tokens.get(p.get("access_token"));
        switch (path) {
            case "/api/sdk/sy/init":
                JSONObject privacy = new JSONObject().put("is_alert", true).put("is_check", true).put("state", true)
                        .put("user_agreement_url", base + "/agreement/user.html")
                        .put("privacy_policy_url", base + "/agreement/privacy.html");
                String device = new JSONObject().put("login", true).put("play", true).toString();
                return ok(new JSONObject().put("url", new JSONObject().put("privacy", privacy))
                        .put("common", new JSONObject().put("accountReg", true).put("device", EncryptUtils.encodeString(device, gameKey))));
            case "/api/com/privacyTips":
                return ok(new JSONObject().put("user_agreement_url", base + "/agreement/user.html")
                        .put("privacy_policy_url", base + "/agreement/privacy.html")
                        .put("instructions_text", "请阅读并同意《用户服务协议》和《隐私政策》"));
            case "/api/sdk/com/ball":
                return ok(ball());
            case "/api/sdk/com/initDialog":
                return ok(notice("/notice/index.html").put("back", 1));
            case "/api/sdk/com/loginDialog":
                return ok(notice("/notice/login.html").put("back", 1).put("interval", 0));
            case "/api/sdk/com/topMsg":
                return ok(notice("/notice/index.html").put("content", "本地替身服务器公告"));
            case "/api/sdk/com/logoutDialog":
                return ok(new JSONObject().put("url", base + "/notice/exit.html"));
            case "/api/log/device":
            case "/api/log/sdkLog":
            case "/api/log/role":
                return ok(new JSONObject());
            case "/api/sdk/com/uname":
                String uname;
                do {
                    uname = "xh" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(uname));
                return ok(new JSONObject().put("uname", uname).put("password", "pw" + (100000 + random.nextInt(900000))));
            case "/api/com/mobile/code":
                return sendCode(p.get("mobile"), p.get("type"));
            case "/api/sdk/sy/reg/account":
                return register(uinfo(p).optString("uname"), uinfo(p).optString("password"), null);
            case "/api/sdk/sy/reg/mobile":
                JSONObject reg = uinfo(p);
                if (!takeCode(reg.optString("mobile"), "reg", p.get("code"))) {
                    return fail(400, "验证码错误");
                }
                return register(reg.optString("mobile"), reg.optString("password"), reg.optString("mobile"));
            case "/api/sdk/sy/login/account":
                Account byName = accounts.get(uinfo(p).optString("uname"));
                if (byName == null || !byName.password.equals(uinfo(p).optString("password"))) {
                    return fail(400, "账号或密码错误");
                }
                return login(byName, false);
            case "/api/sdk/sy/login/mobile":
                String mobile = uinfo(p).optString("mobile");
                if (!takeCode(mobile, "quick_login", p.get("code"))) {
                    return fail(400, "验证码错误");
                }
                Account byMobile = byMobile(mobile);
                return byMobile != null ? login(byMobile, false) : register(mobile, "", mobile);
            case "/api/sdk/sy/login/token":
                return acc == null ? fail(401, "登录已失效，请重新登录") : login(acc, false);
            case "/api/sdk/com/reset/password":
            case "/api/sdk/com/change/password":
                Account owner = byMobile(p.get("mobile"));
                if (owner == null || !takeCode(p.get("mobile"), p.get("type"), p.get("code"))) {
                    return fail(400, "手机号或验证码错误");
                }
                owner.password = p.get("password");
                return ok(new JSONObject());
            case "/api/my/order":
                if (acc == null) {
                    return fail(401, "登录已失效，请重新登录");
                }
                String orderNo = "XH" + System.currentTimeMillis() + seq.incrementAndGet();
                orders.put(orderNo, false);
                return ok(new JSONObject().put("my_order_no", orderNo).put("price", Double.parseDouble(p.get("amt")))
                        .put("pay_url", base + "/pay/index.html?my_order_no=" + orderNo));
            case "/api/query/order":
                if (!orders.containsKey(String.valueOf(p.get("my_order_no")))) {
                    return fail(404, "订单不存在");
                }
                return ok(new JSONObject().put("play", 0));
        }
        if (path.startsWith("/api/partner/")) {
            return partner(path, p, acc);
        }
        if (acc == null) {
            return path.startsWith("/api/sdk/com/") ? fail(401, "登录已失效，请重新登录") : fail(404, "未知接口");
        }
        switch (path) {
            case "/api/sdk/com/user/info":
                return ok(new JSONObject().put("uid", acc.uid).put("uname", acc.uname).put("mobile", acc.mobile));
            case "/api/sdk/com/idAuth/config":
                return ok(new JSONObject().put("need_auth", realNameRequired && !acc.authed).put("enter_game", mayPlay(acc))
                        .put("heartbeat", !acc.adult).put("delay", heartbeatMinutes).put("msg", playMessage(acc)));
            case "/api/sdk/com/idCard/bind":
                return bind(acc, p.get("id_number"));
            case "/api/sdk/com/idAuth/info":
                return ok(new JSONObject().put("is_auth", acc.authed).put("enter_game", mayPlay(acc))
                        .put("auth_result", acc.authed ? (acc.adult ? 1 : 3) : 0).put("access_token", acc.token));
            case "/api/sdk/com/idAuth/ping":
                return ok(new JSONObject().put("enter_game", mayPlay(acc)).put("msg", playMessage(acc)));
            case "/api/sdk/com/idCard/ping":
                return ok(new JSONObject().put("enter_game", mayPlay(acc)));
            default:
                return fail(404, "未知接口");
        }
    }

    /**
     * The channel plugin's paths (com.xh.channel): a channel login is an authorize code from the
     * channel SDK stand-in, redeemed there (WXinSDK.redeem) for its account; that account gets an
     * SDK account of its own (wx_<user id>). Orders are recorded unpaid like /api/my/order.
     */
    private JSONObject partner(String path, Map<String, String> p, Account acc) throws JSONException {
        switch (path) {
            case "/api/partner/login":
                String[] wx = WXinSDK.redeem(new JSONObject(p.getOrDefault("partner_data", "{}")).optString("authorize_code"));
                if (wx == null) {
                    return fail(400, "渠道授权码无效");
                }
                Account known = accounts.get("wx_" + wx[0]);
                JSONObject res = known != null ? login(known, false) : register("wx_" + wx[0], "", null);
                res.getJSONObject("data").put("partner_data", new JSONObject().put("access_token", wx[2])
                        .put("user_id", wx[0]).put("user_name", wx[1]));
                return res;
            case "/api/partner/order":
                if (acc == null) {
                    return fail(401, "登录已失效，请重新登录");
                }
                String orderNo = "XH" + System.currentTimeMillis() + seq.incrementAndGet();
                orders.put(orderNo, false);
                return ok(new JSONObject().put("my_order_no", orderNo).put("partner_data", new JSONObject()
                        .put("gorder", orderNo).put("money", Double.parseDouble(p.get("amt")))
                        .put("productId", p.get("game_order_no")).put("productName", p.get("goods_name"))
                        .put("productDesc", p.get("goods_name")).put("productNumber", 1).put("extension", p.get("game_ext"))
                        .put("serverID", p.get("server_id")).put("serverName", p.get("server_name"))
                        .put("roleID", p.get("role_id")).put("roleName", p.get("role_name")).put("roleLevel", p.get("role_level"))));
            case "/api/partner/special/checkEnterGame":
                return ok(new JSONObject());
            default:
                return fail(404, "未知接口");
        }
    }

    private JSONObject uinfo(Map<String, String> p) throws JSONException {
        String plain = p.get("uinfo") == null ? null : EncryptUtils.decodeString(p.get("uinfo"), gameKey);
        return plain == null || plain.isEmpty() ? new JSONObject() : new JSONObject(plain);
    }

    private JSONObject notice(String page) throws JSONException {
        return new JSONObject().put("state", notices ? 1 : 0).put("url", base + page);
    }

    private JSONObject ball() throws JSONException {
        return new JSONObject().put("url", base + "/ball/center.html").put("full_img", base + "/ball/full.png")
                .put("left_img", base + "/ball/left.png").put("right_img", base + "/ball/right.png");
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile != null && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject sendCode(String mobile, String type) throws JSONException {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(400, "手机号格式错误");
        }
        if ("reg".equals(type) && byMobile(mobile) != null) {
            return fail(400, "该手机号已注册");
        }
        if ("findpwd".equals(type) && byMobile(mobile) == null) {
            return fail(400, "该手机号未绑定账号");
        }
        codes.put(mobile + "|" + type, String.valueOf(100000 + random.nextInt(900000)));
        return ok(new JSONObject());
    }

    private boolean takeCode(String mobile, String type, String code) {
        return code != null && codes.remove(mobile + "|" + type, code);
    }

    private synchronized JSONObject register(String uname, String passwordMd5, String mobile) throws JSONException {
        if (!uname.matches("[a-zA-Z0-9_]{6,16}")) {
            return fail(400, "账号格式不正确");
        }
        if (accounts.containsKey(uname) || (mobile != null && byMobile(mobile) != null)) {
            return fail(400, "账号已存在");
        }
        Account a = new Account();
        a.uid = String.valueOf(10000 + accounts.size());
        a.uname = uname;
        a.password = passwordMd5;
        a.mobile = mobile;
        accounts.put(uname, a);
        return login(a, true);
    }

    private JSONObject login(Account a, boolean isReg) throws JSONException {
        if (a.token == null) {
            a.token = md5(a.uid + random.nextLong());
            tokens.put(a.token, a);
        }
        String uinfo = new JSONObject().put("uid", a.uid).put("uname", a.uname).put("mobile", a.mobile == null ? "" : a.mobile).toString();
        return ok(new JSONObject().put("access_token", a.token).put("is_reg", isReg)
                .put("uinfo", EncryptUtils.encodeString(uinfo, gameKey)).put("ball", ball()));
    }

    private static boolean mayPlay(Account a) {
        return !(a.authed && !a.adult);
    }

    private static String playMessage(Account a) {
        return mayPlay(a) ? "" : "根据防沉迷规定，未成年人当前不可进入游戏";
    }

    /** auth_result: 1 verified adult, 3 verified minor, 0 ID number refused. */
    private JSONObject bind(Account a, String id) throws JSONException {
        LocalDate birth = null;
        if (id != null && id.matches("\\d{17}[\\dXx]")) {
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (DateTimeParseException ignored) {
                birth = null;
            }
        }
        JSONObject data = new JSONObject().put("access_token", a.token)
                .put("heartbeat", new JSONObject().put("step", String.valueOf(heartbeatMinutes)));
        if (birth == null) {
            return ok(data.put("is_auth", false).put("enter_game", true).put("auth_result", 0).put("error_msg", "身份证号无效"));
        }
        a.authed = true;
        a.adult = !birth.plusYears(18).isAfter(LocalDate.now());
        return ok(data.put("is_auth", true).put("enter_game", mayPlay(a)).put("auth_result", a.adult ? 1 : 3)
                .put("error_msg", playMessage(a)));
    }

    private String page(String path, String query) {
        String body;
        switch (path) {
            case "/game/index.html":
                body = "<h3>本地替身游戏页</h3><p id='q'></p>"
                        + "<button onclick=\"android.upload('0','1','r1001','Hero','s1')\">创建角色</button>"
                        + "<button onclick=\"android.upload('1','1','r1001','Hero','s1')\">进入游戏</button>"
                        + "<button onclick=\"android.upload('2','2','r1001','Hero','s1')\">升级</button>"
                        + "<button onclick=\"android.pay('60钻石','6.00','gem60','r1001','Hero','s1','2')\">充值6元</button>"
                        + "<button onclick=\"android.logout()\">退出登录</button>"
                        + "<script>document.getElementById('q').textContent=location.search.indexOf('access_token=')>0?'已登录':'未登录';</script>";
                break;
            case "/ball/center.html":
                body = "<h3>用户中心</h3><button onclick=\"xhWebUtils.switchAccount()\">切换账号</button>"
                        + "<button onclick=\"xhWebUtils.modifyPassWord('')\">修改密码</button>"
                        + "<button onclick=\"xhWebUtils.enClose()\">关闭</button>";
                break;
            case "/pay/index.html":
                body = "<h3>本地替身收银台</h3><p>" + query + "</p><p>此处不能付款，请关闭窗口。</p>";
                break;
            case "/notice/index.html":
            case "/notice/login.html":
            case "/notice/exit.html":
                body = "<h3>公告</h3><p>本地替身服务器的公告页。</p>";
                break;
            case "/agreement/user.html":
            case "/agreement/default/agreement.html":
                body = "<h3>用户服务协议</h3><p>本地替身服务器的协议页。</p>";
                break;
            case "/agreement/privacy.html":
            case "/agreement/default/privacy.html":
                body = "<h3>隐私政策</h3><p>本地替身服务器的隐私政策页。</p>";
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + body + "</body></html>";
    }

    /** A size x size PNG: one solid disc of the given ARGB colour on a transparent ground. */
    static byte[] png(int size, int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    int dx = 2 * x + 1 - size, dy = 2 * y + 1 - size;
                    boolean in = dx * dx + dy * dy <= size * size;
                    z.write(new byte[]{(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (in ? argb >>> 24 : 0)});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
