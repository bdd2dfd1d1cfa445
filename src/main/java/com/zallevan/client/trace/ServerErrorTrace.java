/*
 * Reports a failed server API call to the launcher's trace upload, with request, user and box
 * details taken from a Bundle. One lazily created instance allows one report per 5 seconds; calls
 * inside that window are dropped, not queued. Fields go into one static JSONObject that is reused
 * across reports, so a key written with putOpt keeps its last value when the new value is null.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.DeviceHelper;

import org.json.JSONObject;

import ixdevia.launcher.PlayerLauncher;

public class ServerErrorTrace {

    private volatile static ServerErrorTrace instance;

    private final static JSONObject baseParams = new JSONObject();

    private long lastReportTime = 0L;

    private ServerErrorTrace() {}

    public static ServerErrorTrace getInstance() {
        if (instance == null) {
            synchronized (ServerErrorTrace.class) {
                if (instance == null) {
                    instance = new ServerErrorTrace();
                }
            }
        }
        return instance;
    }

    /**
     * Reads pkgName, accessToken, address, player_type, userId, userPhoneId, traceCode and traceId
     * from bundle. A null bundle ends in the catch block with nothing uploaded, after the 5-second
     * window has already restarted.
     */
    public void reportServerError(Bundle bundle,int error,String errorMsg,String requestPath) {
        //限制频率5秒一次
          if(System.currentTimeMillis() - lastReportTime < 5000L) {
            return;
        }
        lastReportTime = System.currentTimeMillis();

        try {
            String uuid = bundle.getString("userId","");
            String userPhoneId = bundle.getString("userPhoneId","");
            // A missing or empty userId falls back to the cached device id, so uuid is filled even
            // when the request carries no user.
            if (TextUtils.isEmpty(uuid)){
                uuid = DeviceHelper.getCachedDeviceId();
            }
            baseParams.putOpt("type", "server_api");
            baseParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            baseParams.putOpt("memberId", PlayerLauncher.getInstance().getRequest().getMemId());
            baseParams.putOpt("boxid", Utils.getAdapterInfo());
            baseParams.putOpt("pkgName", bundle.getString("pkgName",""));
            baseParams.putOpt("access_token", bundle.getString("accessToken",""));
            baseParams.putOpt("address", bundle.getString("address",""));
            // bundle.get keeps whatever type the caller stored. If the key is absent, putOpt skips
            // it and the previous report's player_type stays in the payload.
            baseParams.putOpt("player_type", bundle.get("player_type"));
            baseParams.putOpt("uuid", uuid);
            baseParams.putOpt("userPhoneId", userPhoneId);
            baseParams.putOpt("original_code", error);
            baseParams.putOpt("original_message", errorMsg);
            baseParams.putOpt("request_path", requestPath);
            baseParams.putOpt("exception", true);
            baseParams.putOpt("client_version", CloudAppClient.version());
            baseParams.putOpt("@timestamp", System.currentTimeMillis());
            // put removes the key when the value is null, so a missing traceCode or traceId does not
            // keep the previous report's value in baseParams.
            baseParams.put("traceCode", bundle.getString("traceCode"));
            baseParams.put("traceId", bundle.getString("traceId"));
            PlayerLauncher.getInstance().uploadTraceBehavior(baseParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
