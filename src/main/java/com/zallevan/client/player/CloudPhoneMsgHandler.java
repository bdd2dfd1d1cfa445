package com.zallevan.client.player;

import android.text.TextUtils;

import com.cylara.utils.LogFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ixdevia.ixdevia.sq.sqch.WsClient;

/**
 * Screenshot connections to several cloud phones at once (multi-device view, reboot watch). Each
 * device of the list {userId, token, compressRatio, quality, devices[{userPhoneId, screenshotPath,
 * address, aport, deviceId}]} gets a WebSocket ws://address:aport/screenshot with userId, token,
 * userPhoneId, deviceId, compressRatio, quality and profile in the query. Every binary frame is a
 * screenshot: it is written to the device's screenshotPath and reported as "userPhoneId,path". A
 * close with code 4401 is an authentication failure, any other close while wanted a failure.
 */
public final class CloudPhoneMsgHandler {
    static final int CLOSE_AUTH_FAILED = 4401;

    private static final CloudPhoneMsgHandler instance = new CloudPhoneMsgHandler();
    private final Map<String, DeviceClient> clients = new ConcurrentHashMap<>();

    public static CloudPhoneMsgHandler getInstance() {
        return instance;
    }

    private CloudPhoneMsgHandler() {
    }

    public boolean isRunning() {
        return !clients.isEmpty();
    }

    /** By userPhoneId or by screenshot path. */
    public boolean isDeviceConnected(String key) {
        DeviceClient client = find(key);
        return client != null && client.isOpen();
    }

    private DeviceClient find(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (DeviceClient client : clients.values()) {
            if (key.equals(client.userPhoneId) || key.equals(client.path)) {
                return client;
            }
        }
        return null;
    }

    /** Connects every device of the list, replacing an earlier connection to the same device. */
    public void sendProfile(JSONObject json, int profile) {
        JSONArray devices = json.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            String userPhoneId = device.optString("userPhoneId");
            disconnectDevice(userPhoneId);
            DeviceClient client = new DeviceClient(userPhoneId, device.optString("screenshotPath"));
            Map<String, String> query = new HashMap<>();
            query.put("userId", json.optString("userId"));
            query.put("token", json.optString("token"));
            query.put("userPhoneId", userPhoneId);
            query.put("deviceId", device.optString("deviceId"));
            query.put("compressRatio", json.optString("compressRatio"));
            query.put("quality", json.optString("quality"));
            query.put("profile", String.valueOf(profile));
            clients.put(userPhoneId, client);
            client.connectWithQuery("ws://" + device.optString("address") + ":" + device.optInt("aport") + "/screenshot", query);
        }
    }

    /** Asks the device of that path (or userPhoneId) for a new screenshot. */
    public void setState(int save, String key) {
        DeviceClient client = find(key);
        if (client != null) {
            client.sendText("{\"action\":\"screenshot\",\"save\":" + save + "}");
        }
    }

    public void disconnectDevice(String userPhoneId) {
        DeviceClient client = TextUtils.isEmpty(userPhoneId) ? null : clients.remove(userPhoneId);
        if (client != null) {
            client.closeWithTimeout(0);
        }
    }

    public void disconnect() {
        for (String userPhoneId : clients.keySet()) {
            disconnectDevice(userPhoneId);
        }
    }

    /** A stream of its own starts: the screenshot connections are no longer kept. */
    public void requestStopKeepDevices() {
        disconnect();
    }

    public void restoreDefaults() {
        disconnect();
    }

    private final class DeviceClient extends WsClient {
        final String userPhoneId;
        final String path;

        DeviceClient(String userPhoneId, String path) {
            super("CloudPhoneMsgHandler");
            this.userPhoneId = userPhoneId;
            this.path = path;
        }

        @Override
        protected void onBinary(ByteBuffer bytes) {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.getChannel().write(bytes);
            } catch (Exception e) {
                LogFacade.logError(tag, e.toString());
                CloudAppClientInternal.postExtra(path);
                return;
            }
            CloudAppClientInternal.postTextEvent(userPhoneId + "," + path);
        }

        @Override
        protected void onClosed(int code, String reason) {
            if (clients.get(userPhoneId) != this) {
                return;
            }
            clients.remove(userPhoneId);
            if (code == CLOSE_AUTH_FAILED) {
                CloudAppClientInternal.postSignal(path);
            } else {
                CloudAppClientInternal.postExtra(path);
            }
        }
    }
}
