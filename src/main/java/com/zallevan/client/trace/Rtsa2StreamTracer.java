/*
 * Uploads a behaviour trace of type sdk_player_rtsa2stream through
 * PlayerLauncher.uploadTraceBehavior, at most once every 5 seconds. The record is a static JSON
 * object that is never cleared. Each upload therefore overwrites the keys it writes and keeps the
 * rest from earlier calls.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.LogFacade;
import ixdevia.launcher.PlayerLauncher;

import org.json.JSONObject;

public class Rtsa2StreamTracer {

    private volatile static Rtsa2StreamTracer instance = null;
    private final static JSONObject traceParams = new JSONObject();
    private long lastUploadTime;


    private Rtsa2StreamTracer() {

    }

    public static Rtsa2StreamTracer getInstance() {
        if (null == instance) {
            synchronized (Rtsa2StreamTracer.class) {
                if (null == instance) {
                    instance = new Rtsa2StreamTracer();
                }
            }
        }
        return instance;
    }

    /**
     * A call within 5000 ms of the last accepted call returns without uploading. lastUploadTime
     * starts at 0, so the first call always passes. The time is stored before any work, so a call
     * that fails later still starts a new window.
     */
    public void uploadRtsaTrace(Bundle bundle, String message) {
        if (System.currentTimeMillis()-lastUploadTime < 5000) {
            return;
        }
        lastUploadTime = System.currentTimeMillis();
        // With a null bundle, the identity fields from the previous call stay in the record.
        if (bundle != null) {
            try {
                String uuid = bundle.getString("userId", "");
                String userPhoneId = bundle.getString("userPhoneId", "");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = DeviceHelper.getCachedDeviceId();
                }
                String uploadPkgName = bundle.getString("pkgName", "");
                traceParams.putOpt("uploadPkgName", uploadPkgName);
                traceParams.putOpt("access_token", bundle.getString("accessToken", ""));
                traceParams.putOpt("address", bundle.getString("address", ""));
                traceParams.putOpt("player_type", bundle.getString("player_type", ""));
                traceParams.putOpt("uuid", uuid);
                traceParams.putOpt("userPhoneId", userPhoneId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            traceParams.putOpt("type", "sdk_player_rtsa2stream");
            traceParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            traceParams.putOpt("memberId", PlayerLauncher.getInstance().getRequest().getMemId());
            traceParams.putOpt("boxid", Utils.getAdapterInfo());
            traceParams.putOpt("message", message);
            traceParams.putOpt("client_version", CloudAppClient.version());
            traceParams.putOpt("@timestamp", System.currentTimeMillis());
            if (bundle != null) {
                // Unlike putOpt, put with a null value removes the key. A bundle without traceCode
                // or traceId therefore uploads without those keys rather than with stale values.
                traceParams.put("traceCode", bundle.getString("traceCode"));
                traceParams.put("traceId", bundle.getString("traceId"));
            }
            LogFacade.logInfo("AcsRtsa2StreamTracer", "uploadTraceBehaviorInfo " + message);
            PlayerLauncher lc = PlayerLauncher.getInstance();
            lc.uploadTraceBehavior(traceParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
