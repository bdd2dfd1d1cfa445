/*
 * Sends two kinds of trace events to the launcher's trace upload: service alerts that carry a
 * message, and player behavior events that carry request, user and timing details from a Bundle.
 * Both go through one lazily created instance and share one lastReportTime, so any report blocks
 * both kinds for 5 seconds. Both also write into one static JSONObject. The alert path first
 * strips the behavior-only keys so an alert does not carry them, while the behavior path
 * overwrites every key it uses.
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

public class ServiceTrace {

    private volatile static ServiceTrace instance;

    private final static JSONObject baseParams = new JSONObject();

    private long lastReportTime = 0L;

    /**
     * Read only by the alert path; the behavior path takes its memberId from the launcher request
     * instead.
     */
    private String memberId;

    private ServiceTrace() {}

    public static ServiceTrace getInstance() {
        if (instance == null) {
            synchronized (ServiceTrace.class) {
                if (instance == null) {
                    instance = new ServiceTrace();
                }
            }
        }
        return instance;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Keys from earlier reports stay in baseParams until overwritten, except the player behavior
     * keys and traceCode and traceId, which are removed before each alert.
     */
    public void reportServiceAlert(String action,Bundle bundle){
        //限制频率5秒一次
        if(System.currentTimeMillis() - lastReportTime < 5000L) {
            return;
        }
        // This window is shared with reportPlayerBehavior. An alert at 10000 ms drops a behavior
        // report at 12000 ms, and the next report of either kind can go out at 15000 ms.
        lastReportTime = System.currentTimeMillis();

        try{
            for (String key : new String[]{"uploadPkgName", "access_token", "address",
                    "player_type", "uuid", "userPhoneId", "cost_time", "traceCode", "traceId"}) {
                baseParams.remove(key);
            }
            baseParams.putOpt("type", "service_info_alert");
            baseParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            baseParams.putOpt("memberId", memberId);
            baseParams.putOpt("boxid", Utils.getAdapterInfo());
            baseParams.putOpt("message",action);
            baseParams.putOpt("client_version", CloudAppClient.version());
            baseParams.putOpt("@timestamp", System.currentTimeMillis());
            // With a null bundle, traceCode and traceId stay removed by the loop above, and the
            // alert is sent without them.
            if (bundle!=null){
                baseParams.put("traceCode", bundle.getString("traceCode"));
                baseParams.put("traceId", bundle.getString("traceId"));
            }
            PlayerLauncher.getInstance().uploadTraceBehavior(baseParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void reportPlayerBehavior(Bundle bundle,String action,String cost_time) {
        //限制频率5秒一次
        if(System.currentTimeMillis() - lastReportTime < 5000L) {
            return;
        }
        lastReportTime = System.currentTimeMillis();

        try {
            // A null bundle is replaced by an empty one. Every string read below then gets its
            // default "", uuid falls back to the device id, and put(null) removes traceCode and
            // traceId.
            if (bundle == null) {
                bundle = new Bundle();
            }
            String uuid = bundle.getString("userId", "");
            String userPhoneId = bundle.getString("userPhoneId", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = DeviceHelper.getCachedDeviceId();
            }
            baseParams.putOpt("type", "sdk_player_behavior_info");
            baseParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            baseParams.putOpt("memberId", PlayerLauncher.getInstance().getRequest().getMemId());
            baseParams.putOpt("boxid", Utils.getAdapterInfo());
            baseParams.putOpt("uploadPkgName", bundle.getString("pkgName", ""));
            baseParams.putOpt("access_token", bundle.getString("accessToken", ""));
            baseParams.putOpt("address", bundle.getString("address", ""));
            // putOpt skips a missing player_type, so between behavior reports the earlier value
            // stays; only the alert path's removal loop clears it.
            baseParams.putOpt("player_type", bundle.get("player_type"));
            baseParams.putOpt("uuid", uuid);
            baseParams.putOpt("userPhoneId", userPhoneId);
            baseParams.putOpt("message", action);
            baseParams.putOpt("cost_time", cost_time);
            baseParams.putOpt("client_version", CloudAppClient.version());
            baseParams.putOpt("@timestamp", System.currentTimeMillis());

            baseParams.put("traceCode", bundle.getString("traceCode"));
            baseParams.put("traceId", bundle.getString("traceId"));
            PlayerLauncher.getInstance().uploadTraceBehavior(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
