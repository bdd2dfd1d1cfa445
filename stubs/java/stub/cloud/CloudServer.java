/*
 * Stand-in for the cloud-app server (start/join/open streaming, auth token, queue, rights,
 * screenshots, reboot, device pool, share, backup restore, alert message, config, i18n, trace
 * uploads) as the com/zallevan request layer calls it: a plain HTTP server on 127.0.0.1 (port
 * 18090 in the resources). Paths are <app>/api/[client_token/|client/|rtsa/]<name>; answers are
 * {"code":1,"message":"成功","data":...}. Users are the accounts the host holds (addAccount:
 * accessToken, secretKey); every session call must carry a known ACCESS_TOKEN header and a sign
 * made with that account's secret, else 401 with a failure body. Rooms, player tokens, queue
 * tokens, temporary auth tokens, devices, shares, capture tasks and perf-log upload addresses are
 * issued here and checked on later calls: a call acts on the room that its roomSession or player
 * tokens name (all of one room), the shared-with-me list holds the shares the caller opened, a
 * capture's PNG is the room device's screen as the device-screen socket makes it, a backup is
 * that of the caller's room of the package, and an upload address takes one PUT, whose bytes are
 * kept in objects under the object path.
 */
package stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    /** Address and port handed out for the cloud devices (streams, screenshot socket). */
    public String deviceAddress = "127.0.0.1";
    public int devicePort = 18091;
    /** Trial seconds given to every started room; -1 for none. */
    public int maxTrialTime = -1;
    /** Packages the install black list names. */
    public final Set<String> blackList = ConcurrentHashMap.newKeySet();
    /** Every request path (base name) in arrival order, and the bodies of trace uploads. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<JSONObject> traces = new CopyOnWriteArrayList<>();
    /** Perf-log objects put to the upload addresses, by object path. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // token -> {secret, owner token}
    private final Map<String, JSONObject> rooms = new ConcurrentHashMap<>(); // roomSession -> room
    private final Map<String, String> playerTokens = new ConcurrentHashMap<>(); // roomPlayerSession -> roomSession
    private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>(); // autostream tasks
    private final Map<String, Integer> freeDevices = new ConcurrentHashMap<>(); // pkg -> free
    private final Map<String, Boolean> optimal = new ConcurrentHashMap<>(); // pkg -> free device is the best one
    private final Map<String, List<String>> queues = new ConcurrentHashMap<>(); // pkg -> owners
    private final Map<String, String> queueTokens = new ConcurrentHashMap<>(); // token -> owner|pkg
    private final Map<String, List<String>> devices = new ConcurrentHashMap<>(); // owner -> userPhoneIds
    private final Map<String, String> shares = new ConcurrentHashMap<>(); // shareToken -> userPhoneId
    private final Map<String, JSONObject> captures = new ConcurrentHashMap<>(); // taskId -> {room, polls}
    private final Map<String, String> uploads = new ConcurrentHashMap<>(); // upload id -> objectPath
    private final Map<String, JSONObject> alerts = new ConcurrentHashMap<>(); // tenantId -> alert

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/platform-cloud/user/", this::handleUser);
        server.createContext("/obs/", this::handleObject);
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether the token is an account's access token (or one issued for it). */
    public boolean isKnownToken(String token) {
        return token != null && accounts.containsKey(token);
    }

    public void addAccount(String accessToken, String secretKey) {
        accounts.put(accessToken, new String[]{secretKey, accessToken});
    }

    /** Free cloud devices of a package; without a setting every start finds one. */
    public void setFreeDevices(String pkg, int count) {
        freeDevices.put(pkg, count);
    }

    /** Whether a package's free device is the best one for its callers (optimalType 1); without a setting it is. */
    public void setOptimal(String pkg, boolean best) {
        optimal.put(pkg, best);
    }

    public void setAlert(String tenantId, int warnType, String title, String content) {
        alerts.put(tenantId, new JSONObject(Map.of("id", 1, "warnType", warnType, "title", title, "content", content)));
    }

    private String id() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return sb.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object data;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] bodyBytes = readAll(ex.getRequestBody());
            String body = new String(bodyBytes, StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = json.get(k);
                    params.put(k, v instanceof JSONArray ? URLEncoder.encode(v.toString(), "UTF-8") : String.valueOf(v));
                }
            } else {
                parseForm(body, params);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/trace/")) {
                traces.add(new JSONObject(body));
                name = "trace";
            } else if (path.contains("/i18n/")) {
                // error texts by code, in the language the file name names
                calls.add("i18n");
                send(ex, 200, new JSONObject().put("5021100", path.endsWith("cn.json")
                        ? "无法连接云服务器" : "Could not reach the cloud server.").toString());
                return;
            } else if (path.contains("/files/")) {
                sendFile(ex, name);
                return;
            } else if (path.contains("/config/")) {
                name = "query_config_info";
            }
            calls.add(name);
            data = answer(name, path, params, ex);
            if (path.contains("/rtsa/") && data instanceof JSONObject && ((JSONObject) data).has("roomPlayerSession")) {
                // an RTSA seat also carries the RTSA room's signature: room, caller, time, signed with the caller's secret
                String room = ((JSONObject) data).getString("roomSession"), user = ex.getRequestHeaders().getFirst("USER_ID");
                long ctime = System.currentTimeMillis() / 1000;
                ((JSONObject) data).put("rtsaSignature", new JSONObject().put("rtsaAppid", decode(params.get("pkg"))).put("rtsaRoomId", room)
                        .put("rtsaUserId", user).put("rtsaCTime", ctime)
                        .put("rtsaToken", md5(room + "&" + user + "&" + ctime + "&" + accounts.get(ex.getRequestHeaders().getFirst("ACCESS_TOKEN"))[0])));
            }
        } catch (Unauthorized e) {
            status = 401;
            data = new Failure(e.getMessage());
        } catch (Failure e) {
            data = e;
        } catch (Exception e) {
            e.printStackTrace();
            data = new Failure(e.toString());
        }
        JSONObject out = new JSONObject();
        try {
            if (data instanceof Failure) {
                out.put("code", 10000).put("message", ((Failure) data).getMessage());
            } else {
                out.put("code", 1).put("message", "成功").put("data", data == null ? JSONObject.NULL : data);
            }
        } catch (Exception ignored) {
        }
        send(ex, status, out.toString());
    }

    private static class Unauthorized extends Exception {
        Unauthorized(String message) {
            super(message);
        }
    }

    private static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** The account behind the ACCESS_TOKEN header, with the request's sign checked against its secret. */
    private String[] auth(HttpExchange ex, Map<String, String> params, String secret) throws Unauthorized {
        String token = ex.getRequestHeaders().getFirst("ACCESS_TOKEN");
        String[] account = token == null ? null : accounts.get(token);
        if (account == null) {
            throw new Unauthorized("unknown token");
        }
        if (!signed(params, secret != null ? secret : account[0], ex)) {
            throw new Unauthorized("bad sign");
        }
        return account;
    }

    private boolean signed(Map<String, String> params, String secret, HttpExchange ex) {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                values.add(e.getValue());
            }
        }
        Collections.sort(values);
        String joined = String.join("&", values);
        String user = ex.getRequestHeaders().getFirst("USER_ID");
        String phone = ex.getRequestHeaders().getFirst("phone_id");
        for (String candidate : new String[]{joined + "&" + secret, joined + "&" + user + "&" + phone + "&" + secret,
                joined + "&null&" + phone + "&" + secret, joined + "&" + user + "&null&" + secret}) {
            if (md5(candidate).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The room named by roomSession or by the player tokens the call carries (its own seat's and
     * the visitor's), which must all be of that one room; else the caller's own open room.
     */
    private JSONObject room(Map<String, String> params, String owner, String key) throws Failure {
        String roomSession = decode(params.get(key));
        for (String token : new String[]{"roomPlayerSession", "masterUid", "applyToken", "auditToken", "visitorUid"}) {
            String named = params.containsKey(token) ? String.valueOf(playerTokens.get(decode(params.get(token)))) : roomSession;
            if (roomSession != null && !roomSession.equals(named)) {
                throw new Failure("unknown visitor");
            }
            roomSession = named;
        }
        if (roomSession == null) {
            return ownRoom(owner);
        }
        JSONObject room = rooms.get(roomSession);
        if (room == null || room.optBoolean("closed") || !owner.equals(room.optString("owner"))) {
            throw new Failure("unknown room");
        }
        return room;
    }

    private JSONObject ownRoom(String owner) throws Failure {
        for (JSONObject room : rooms.values()) {
            if (owner.equals(room.optString("owner")) && !room.optBoolean("closed")) {
                return room;
            }
        }
        throw new Failure("no room");
    }

    /** Stream data of a new player seat in the room. */
    private JSONObject seat(JSONObject room) throws Exception {
        String token = id();
        playerTokens.put(token, room.getString("roomSession"));
        JSONObject access = new JSONObject().put("address", deviceAddress).put("aport", devicePort).put("atype", 0);
        JSONObject data = new JSONObject().put("roomSession", room.getString("roomSession")).put("roomPlayerSession", token)
                .put("jobStatus", "0").put("reconnectionFlag", 0).put("external", access).put("internal", access)
                .put("deviceId", room.getString("deviceId")).put("buildDevice", "").put("memberId", room.optString("memberId"));
        if (maxTrialTime >= 0) {
            data.put("maxTrialTime", maxTrialTime);
        }
        return new JSONObject().put("code", 1).put("data", data);
    }

    private JSONObject openRoom(String owner, String pkg, String userPhoneId) throws Exception {
        JSONObject room = new JSONObject().put("roomSession", id()).put("owner", owner).put("pkg", pkg)
                .put("userPhoneId", userPhoneId).put("deviceId", "box-" + id().substring(0, 8)).put("memberId", "159");
        rooms.put(room.getString("roomSession"), room);
        return room;
    }

    private JSONObject queueState(String owner, String pkg) throws Exception {
        List<String> queue = queues.computeIfAbsent(pkg, k -> new CopyOnWriteArrayList<>());
        int index = queue.indexOf(owner);
        if (index < 0) {
            throw new Failure("not queued");
        }
        String token = id();
        queueTokens.put(token, owner + "|" + pkg);
        // index 0 is the turn (first in line and a device free); a later place counts from 1
        boolean turn = index == 0 && freeDevices.getOrDefault(pkg, Integer.MAX_VALUE) > 0;
        return new JSONObject().put("queueIndex", turn ? 0 : index + 1).put("queueToken", token)
                .put("optimalType", optimal.getOrDefault(pkg, true) ? "1" : "0");
    }

    private Object answer(String name, String path, Map<String, String> params, HttpExchange ex) throws Exception {
        switch (name) {
            case "entry":
                return new JSONObject().put("platform", "cloud").put("env", "local");
            case "query_config_info":
                return new JSONArray().put(new JSONObject().put("code", "REQUEST_RATE_ISOK").put("value", "100"))
                        .put(new JSONObject().put("code", "REQUEST_RATE_GET_JOB_RESULT").put("value", "100"))
                        .put(new JSONObject().put("code", "LANGUAGE_PACKAGE_UPDATETIME").put("value", "1"));
            case "get_alert_message":
                return alerts.get(decode(params.get("tenantId")));
            case "trace":
                return true;
            case "get_token":
            case "auth_token": {
                String header = ex.getRequestHeaders().getFirst("uuid");
                String token = ex.getRequestHeaders().getFirst("ACCESS_TOKEN");
                String[] account = token == null ? null : accounts.get(token);
                if (account == null || header == null) {
                    throw new Unauthorized("unknown token");
                }
                String key = header.substring(1);
                for (int i = header.charAt(0) - '0'; i > 0; i--) {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(token.getBytes(), "AES"));
                    key = Base64.getEncoder().encodeToString(cipher.doFinal(key.getBytes()));
                }
                auth(ex, params, key);
                String rtc = id(), secret = id();
                accounts.put(rtc, new String[]{secret, account[1]});
                return new JSONObject().put("rtcAccessToken", rtc).put("rtcSecretKey", secret);
            }
            case "check_token_reconnect": {
                // signed without a secret: a known account's player token of its own room proves the launch
                String token = ex.getRequestHeaders().getFirst("ACCESS_TOKEN");
                if (!isKnownToken(token)) {
                    throw new Unauthorized("unknown token");
                }
                String roomSession = playerTokens.get(decode(params.get("token")));
                JSONObject room = roomSession == null ? null : rooms.get(roomSession);
                room = room != null && room.optString("owner").equals(accounts.get(token)[1]) ? room : null;
                boolean closed = room != null && room.optBoolean("closed");
                boolean live = room != null && !closed && room.optString("pkg").equals(decode(params.get("pkg")));
                // a room its owner closed is not relaunched: the first relaunch is told (type 2, with the text
                // to show), a later one starts anew (1), as it does else
                closed = closed && !room.has("told");
                if (closed) {
                    room.put("told", true);
                }
                return new JSONObject().put("result", live).put("type", live ? 0 : closed ? 2 : 1)
                        .put("msg", closed ? "The room was closed." : "");
            }
            case "obs_upload": {
                // a perf-log object of a device in one of the caller's rooms: an address for its PUT
                String token = ex.getRequestHeaders().getFirst("ACCESS_TOKEN"), device = decode(params.get("deviceId"));
                if (!isKnownToken(token)) {
                    throw new Unauthorized("unknown token");
                }
                if (rooms.values().stream().noneMatch(r -> r.optString("owner").equals(accounts.get(token)[1])
                        && r.optString("deviceId").equals(device))) {
                    throw new Failure("unknown device");
                }
                String id = id();
                uploads.put(id, decode(params.get("objectPath")));
                return new JSONObject().put("signedUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/obs/" + id)
                        .put("headers", new JSONObject());
            }
        }
        String[] account = auth(ex, params, null);
        String owner = account[1];
        String pkg = decode(params.get("pkg"));
        switch (name) {
            case "join_queue":
                queues.computeIfAbsent(pkg, k -> new CopyOnWriteArrayList<>()).remove(owner);
                queues.get(pkg).add(owner);
                return queueState(owner, pkg);
            case "queue_get":
                return queueState(owner, pkg);
            case "queue_token_check": {
                String holder = queueTokens.get(decode(params.get("queueToken")));
                return holder != null && holder.startsWith(owner + "|") && queueState(owner, pkg).getInt("queueIndex") == 0;
            }
            case "queue_refuse": {
                // the turn passes on: the caller stays queued, behind the next in line
                List<String> queue = queues.computeIfAbsent(pkg, k -> new CopyOnWriteArrayList<>());
                if (queue.remove(owner)) {
                    queue.add(Math.min(1, queue.size()), owner);
                }
                return true;
            }
            case "queue_quit":
                queues.computeIfAbsent(pkg, k -> new CopyOnWriteArrayList<>()).remove(owner);
                return true;
            case "start": {
                String queueToken = decode(params.get("queueToken"));
                List<String> queue = queues.computeIfAbsent(pkg, k -> new CopyOnWriteArrayList<>());
                int free = freeDevices.getOrDefault(pkg, Integer.MAX_VALUE);
                if (free <= 0 || (queueToken != null && !queueTokens.containsKey(queueToken))) {
                    throw new Failure("no free device");
                }
                queue.remove(owner);
                if (free != Integer.MAX_VALUE) {
                    freeDevices.put(pkg, free - 1);
                }
                String phone = ex.getRequestHeaders().getFirst("phone_id");
                JSONObject result = seat(openRoom(owner, pkg, phone));
                if ("true".equals(params.get("async"))) {
                    String taskId = id();
                    tasks.put(taskId, result);
                    return new JSONObject().put("taskId", taskId);
                }
                return result.getJSONObject("data");
            }
            case "device_get_asyn_autostream": {
                JSONObject result = tasks.remove(decode(params.get("taskId")));
                if (result == null) {
                    throw new Failure("unknown task");
                }
                return result.getJSONObject("data");
            }
            case "state_query":
                return room(params, owner, "roomSession").optBoolean("backupDone", true);
            case "open_streaming":
            case "record_codec":
                room(params, owner, "roomSession");
                return true;
            case "device_check_support_dec_optimization":
                return new JSONObject().put("mediaType", "h264").put("supported", false);
            case "last_profile_codec":
                room(params, owner, "roomSession");
                return new JSONObject().put("coding", "");
            case "get_profile":
                room(params, owner, "roomSession");
                return new JSONObject().put("content", "{\"player\":{\"profile\":{\"video\":\"h264,1280,720\"}}}");
            case "join":
                return seat(room(params, owner, "roomSession")).getJSONObject("data");
            case "sheared_device_openstream": {
                String token = decode(params.get("sharedToken")), phone = shares.get(token);
                if (phone == null) {
                    throw new Failure("unknown share");
                }
                return seat(openRoom(owner, "android", phone).put("sharedToken", token)).getJSONObject("data");
            }
            case "grant_ctrl":
            case "countermand_ctrl":
            case "acquire_ctr":
            case "ctrl_audit":
            case "kick_user":
            case "kick_all_users":
            case "reboot":
            case "device_set_afk_time":
            case "renewal_token": {
                JSONObject room = room(params, owner, "roomSession");
                if ("kick_all_users".equals(name)) {
                    room.put("closed", true);
                }
                return true;
            }
            case "room_right_grant":
            case "room_right_refresh":
            case "capture_screenshot": {
                JSONObject room = room(params, owner, "roomSession");
                if (!"capture_screenshot".equals(name)) {
                    return true;
                }
                String taskId = id();
                captures.put(taskId, new JSONObject().put("room", room.getString("roomSession")).put("polls", 0));
                return new JSONObject().put("taskId", taskId);
            }
            case "get_room_screenshot_url": {
                String room = room(params, owner, "roomSession").getString("roomSession");
                for (Map.Entry<String, JSONObject> e : captures.entrySet()) {
                    if (!room.equals(e.getValue().getString("room"))) {
                        continue;
                    }
                    // the first poll finds the capture still running
                    if (e.getValue().getInt("polls") == 0) {
                        e.getValue().put("polls", 1);
                        return new JSONObject().put("status", 10);
                    }
                    return new JSONObject().put("status", 50).put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + e.getKey() + ".png");
                }
                throw new Failure("no capture");
            }
            case "screenshot":
                ownRoom(owner);
                return decode(params.get("url")) != null;
            case "batchStorage":
                room(params, owner, "roomSession").put("backupDone", true);
                return true;
            case "download_backup_files":
                for (JSONObject room : rooms.values()) {
                    if (owner.equals(room.optString("owner")) && room.optString("pkg").equals(pkg)) {
                        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + room.getString("roomSession") + ".zip";
                    }
                }
                throw new Failure("no room of " + pkg);
            case "device_distribute": {
                String phone = "phone-" + id().substring(0, 8);
                devices.computeIfAbsent(owner, k -> new CopyOnWriteArrayList<>()).add(phone);
                return new JSONObject().put("userPhoneId", phone);
            }
            case "device_list":
            case "get_available_devices":
            case "get_devices_sharing_list":
                return new JSONArray(devices.getOrDefault(owner, new LinkedList<>()));
            case "device_freeze":
            case "device_renewal":
            case "device_recycle":
            case "get_user_phone_ip":
            case "create_share": {
                String phone = decode(params.get("userPhoneId"));
                List<String> own = devices.getOrDefault(owner, new LinkedList<>());
                if (!own.contains(phone)) {
                    throw new Failure("unknown device");
                }
                if ("device_recycle".equals(name)) {
                    own.remove(phone);
                } else if ("get_user_phone_ip".equals(name)) {
                    return new JSONObject().put("external", new JSONObject().put("address", deviceAddress).put("aport", devicePort))
                            .put("deviceId", "box-" + phone);
                } else if ("create_share".equals(name)) {
                    String token = id();
                    shares.put(token, phone);
                    return new JSONObject().put("sharedToken", token);
                }
                return true;
            }
            case "get_sharing_devices": {
                List<String> own = devices.getOrDefault(owner, new LinkedList<>());
                JSONArray list = new JSONArray();
                shares.forEach((token, phone) -> {
                    if (own.contains(phone)) {
                        list.put(token);
                    }
                });
                return list;
            }
            case "get_sheared_devices":
                // the shares the caller opened, while they last
                return new JSONArray(rooms.values().stream().filter(r -> owner.equals(r.optString("owner")))
                        .map(r -> r.optString("sharedToken")).filter(shares::containsKey).distinct().toList());
            case "share_devices_check_reconnect":
                return shares.containsKey(decode(params.get("sharedToken")));
            case "finish_share": {
                // only the account whose device is shared ends the share
                String token = decode(params.get("sharedToken"));
                if (!devices.getOrDefault(owner, new LinkedList<>()).contains(shares.get(token))) {
                    throw new Failure("unknown share");
                }
                return shares.remove(token) != null;
            }
            case "get_install_black_list":
                return new JSONArray(blackList);
            default:
                throw new Failure("unknown api " + name);
        }
    }

    /** The PUT to an address that obs_upload handed out: taken once, kept under its object path. */
    private void handleObject(HttpExchange ex) throws IOException {
        String path = uploads.remove(ex.getRequestURI().getPath().substring("/obs/".length()));
        if (path != null) {
            objects.put(path, readAll(ex.getRequestBody()));
        }
        ex.sendResponseHeaders(path != null ? 200 : 404, -1);
        ex.close();
    }

    /** Files the server hands out: capture PNGs of issued tasks and rooms' backup archives (data/<pkg> and data/local). */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String id = name.replaceAll("\\.(png|zip)$", "");
        JSONObject capture = captures.get(id), room = rooms.get(capture != null ? capture.optString("room") : id);
        if (room == null || name.endsWith(".png") != (capture != null)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (name.endsWith(".zip")) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (String entry : new String[]{"data/" + room.optString("pkg") + "/save.dat", "data/local/tmp.dat"}) {
                    zip.putNextEntry(new ZipEntry(entry));
                    zip.write(entry.getBytes());
                    zip.closeEntry();
                }
            }
        } else {
            out.write(DeviceScreenServer.screen(room.optString("userPhoneId")).array());
        }
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    // ---- the cloud-app user server the publisher's plugin calls (com/torritor .../cloudapp/listener/Api.java) ----

    /** Upload limits that platform-cloud/user/uploadConfig hands out: apps per upload, bandwidth in kb. */
    public int userUploadNum = 3;
    public long userUploadSize = 2048;
    private final Map<String, String[]> userTokens = new ConcurrentHashMap<>(); // userId -> {token, key, sdkUserId}

    /**
     * platform-cloud/user/token and /uploadConfig: JSON bodies with header CloudSign =
     * md5(body + salt); answers {"code":0,"msg":..,"data":..}. A user's token is a cloud account
     * (as addAccount) owning the user's cloud phones, kept until a request asks for refresh, which
     * replaces it.
     */
    private void handleUser(HttpExchange ex) throws IOException {
        JSONObject out = new JSONObject();
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            calls.add(path.substring(1));
            JSONObject req = new JSONObject(body);
            String userId = req.optString("userId");
            if (!md5(body + "CLOUD_SIGN_SALT").equals(ex.getRequestHeaders().getFirst("CloudSign"))) {
                out.put("code", 401).put("msg", "bad sign");
            } else if (userId.isEmpty()) {
                out.put("code", 1).put("msg", "missing userId");
            } else if (path.endsWith("/token")) {
                String[] t = userTokens.get(userId);
                if (t == null || req.optBoolean("refresh")) {
                    String[] old = t;
                    t = new String[]{id(), id(), "sdk_" + userId};
                    userTokens.put(userId, t);
                    addAccount(t[0], t[1]);
                    // the user's cloud phones (one, "phone-<userId>", for a new user) move to the new token
                    List<String> phones = old == null ? null : devices.remove(old[0]);
                    if (old != null) accounts.remove(old[0]);
                    devices.put(t[0], phones != null ? phones : new CopyOnWriteArrayList<>(List.of("phone-" + userId)));
                }
                out.put("code", 0).put("msg", "ok").put("data", new JSONObject()
                        .put("rtcAccessToken", t[0]).put("rtcSecretKey", t[1]).put("sdkUserId", t[2]));
            } else if (path.endsWith("/uploadConfig")) {
                out.put("code", 0).put("msg", "ok").put("data", new JSONObject().put("num", userUploadNum).put("size", userUploadSize));
            } else {
                out.put("code", 404).put("msg", "no such path");
            }
        } catch (Exception e) {
            out = new JSONObject(Map.of("code", 500, "msg", e.toString()));
        }
        send(ex, 200, out.toString());
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    private static String decode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
