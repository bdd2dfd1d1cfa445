/*
 * Uploads a sdk_player_token_cache behaviour trace through PlayerLauncher.uploadTraceBehavior, at
 * most once every 5 seconds. The static record is never cleared. Each call overwrites its keys and
 * keeps earlier values wherever the new bundle gives none.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.DeviceHelper;
import ixdevia.launcher.PlayerLauncher;

import org.json.JSONObject;

public class TokenCacheTracer {

    private volatile static TokenCacheTracer instance = null;
    private final static JSONObject traceParams = new JSONObject();
    private long lastUploadTime;

    private TokenCacheTracer() {

    }

    public static TokenCacheTracer getInstance() {
        if (null == instance) {
            synchronized (TokenCacheTracer.class) {
                if (null == instance) {
                    instance = new TokenCacheTracer();
                }
            }
        }
        return instance;
    }

    /**
     * A missing ctime is stored as 0, the default of Bundle.getLong.
     */
    public void recordRtsaParams(Bundle bundle) {
        try {
            traceParams.putOpt("rtsaAppId", bundle.getString("rtsaAppId"));
            traceParams.putOpt("rtsaRoomId", bundle.getString("rtsaRoomId"));
            traceParams.putOpt("rtsaUserId", bundle.getString("rtsaUserId"));
            traceParams.putOpt("ctime", bundle.getLong("ctime"));
            traceParams.putOpt("rtsaToken", bundle.getString("rtsaToken"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The bundle is required. A null bundle throws at the first read and the exception is caught,
     * but lastUploadTime is already set, so calls in the next 5 seconds are still dropped.
     */
    public void uploadTokenCache(Bundle bundle, String message, String costTime) {
        if (System.currentTimeMillis()-lastUploadTime < 5000) {
            return;
        }
        lastUploadTime = System.currentTimeMillis();
        try {
            String uuid   = bundle.getString("userId", "");
            String userPhoneId = bundle.getString("userPhoneId", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = DeviceHelper.getCachedDeviceId();
            }
            traceParams.putOpt("type", "sdk_player_token_cache");
            traceParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            traceParams.putOpt("memberId", PlayerLauncher.getInstance().getRequest().getMemId());
            traceParams.putOpt("uploadPkgName", bundle.getString("pkgName", ""));
            traceParams.putOpt("access_token", bundle.getString("accessToken", ""));
            // address defaults to empty text here, while ip below uses putOpt with no default, so
            // a missing address keeps the previous ip value.
            traceParams.putOpt("address", bundle.getString("address", ""));
            traceParams.putOpt("uuid", uuid);
            traceParams.putOpt("userPhoneId", userPhoneId);
            traceParams.putOpt("message", message);
            traceParams.putOpt("cost_time", costTime);
            traceParams.putOpt("client_version", CloudAppClient.version());
            traceParams.putOpt("@timestamp", System.currentTimeMillis());
            traceParams.putOpt("ip", bundle.getString("address"));
            traceParams.putOpt("port", bundle.get("aport"));
            traceParams.putOpt("player_type", CloudAppRequestManager.getPlayerType().toString());
            traceParams.putOpt("boxid",bundle.get("deviceId"));
            // put with a null value removes the key, so a missing traceCode or traceId is dropped
            // rather than kept from an earlier call.
            traceParams.put("traceCode", bundle.getString("traceCode"));
            traceParams.put("traceId", bundle.getString("traceId"));
            recordRtsaParams(bundle);
            PlayerLauncher lc = PlayerLauncher.getInstance();
            lc.uploadTraceBehavior(traceParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
