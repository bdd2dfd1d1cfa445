/*
 * Stand-in for the publisher's order server on 127.0.0.1 (what com.torritor.fx.sdk.core.api.Api
 * posts to). fx/pay/order makes a pre-order for a known game: nonce, notify address and
 * sign = md5(cp_trade_no=..&money=..&nonce_str=..&xx_game_secret=..). fx/role/upload checks the
 * device upload's sign (the fields in key order, empty imei/oaid/user_id left out, then the game
 * secret) and keeps the upload. Answers are {"ret":1|0,"msg":..,"content":..}.
 */
package stub.fx;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torritor.sy.sdk.core.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FxServer {
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    private final Map<String, String> gameSecrets;
    private final HttpServer server;

    /** gameSecrets: xx_game_id to its secret. Port 0 takes a free one. */
    public FxServer(int port, Map<String, String> gameSecrets) throws IOException {
        this.gameSecrets = gameSecrets;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fx/pay/order", ex -> answer(ex, order(form(ex))));
        server.createContext("/fx/role/upload", ex -> answer(ex, upload(form(ex))));
        server.start();
    }

    /** Base address, ending with '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> order(Map<String, String> f) {
        String secret = gameSecrets.get(f.get("xx_game_id"));
        if (secret == null) return result(0, "unknown game", null);
        for (String k : new String[]{"user_id", "product_id", "money", "cp_trade_no"}) {
            if (isEmpty(f.get(k))) return result(0, "missing " + k, null);
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> content = new HashMap<>();
        content.put("notifyUrl", url() + "fx/pay/notify");
        content.put("nonceStr", nonce);
        content.put("sign", Utils.md5("cp_trade_no=" + f.get("cp_trade_no") + "&money=" + f.get("money")
                + "&nonce_str=" + nonce + "&xx_game_secret=" + secret));
        orders.add(f);
        return result(1, "ok", content);
    }

    private Map<String, Object> upload(Map<String, String> f) {
        String secret = gameSecrets.get(f.get("xx_game_id"));
        if (secret == null) return result(0, "unknown game", null);
        StringBuilder s = new StringBuilder();
        for (String k : new String[]{"channel", "device_id", "imei", "oaid", "user_id", "xx_game_id"}) {
            String v = f.get(k);
            boolean optional = k.equals("imei") || k.equals("oaid") || k.equals("user_id");
            if (!optional || !isEmpty(v)) s.append(k).append('=').append(v == null ? "" : v).append('&');
        }
        s.append("xx_game_secret=").append(secret);
        if (!Utils.md5(s.toString()).equals(f.get("sign"))) return result(0, "sign error", null);
        uploads.add(f);
        return result(1, "ok", "");
    }

    private static Map<String, Object> result(int ret, String msg, Object content) {
        Map<String, Object> r = new HashMap<>();
        r.put("ret", ret);
        r.put("msg", msg);
        r.put("content", content);
        return r;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static void answer(HttpExchange ex, Map<String, Object> result) throws IOException {
        byte[] out = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
