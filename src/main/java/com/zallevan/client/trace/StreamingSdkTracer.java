/*
 * Builds an acsdemo_sdk_cb trace for a streaming session and uploads it through
 * PlayerLauncher.uploadTrace. markStreamingStart empties the static record and fills the identity,
 * device, connection and rtsa fields. It also passes the package name and uuid to ProfileTrace and
 * StreamStatusTracer. uploadTrace then adds the result code, message and elapsed time and sends
 * the whole record, at most once every 5 seconds. The record stays between uploads, so later
 * uploads resend the start fields with the new result.
 */
package com.zallevan.client.trace;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.LogFacade;
import ixdevia.launcher.PlayerLauncher;

import org.json.JSONObject;

public class StreamingSdkTracer {

    private volatile static StreamingSdkTracer instance = null;
    private final static JSONObject traceParams = new JSONObject();
    private long lastUploadTime;

    private StreamingSdkTracer() {

    }

    public static StreamingSdkTracer getInstance() {
        if (null == instance) {
            synchronized (StreamingSdkTracer.class) {
                if (null == instance) {
                    instance = new StreamingSdkTracer();
                }
            }
        }
        return instance;
    }

    /**
     * Removes keys one at a time, taking a fresh iterator on each pass, until the static record is
     * empty.
     */
    private void clearParams() {
        try {
            boolean attach;
            do {
                attach = traceParams.keys().hasNext();
                if (!attach) {
                    // There is no more traceParams, end the loop
                    break;
                }
                // Remove the first remaining key
                traceParams.remove(traceParams.keys().next());
            } while (attach);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
     * A null bundle throws at the first getString after the record has already been cleared. The
     * exception is caught and the record stays empty.
     */
    public void markStreamingStart(Bundle bundle) {
        LogFacade.logInfo("AcsStreamingSdkTracer", "markStreamingStart " + bundle);
        clearParams();
        try {
            String userPhoneId = bundle.getString("userPhoneId");
            String uuid = bundle.getString("userId", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = DeviceHelper.getCachedDeviceId();
            }
            traceParams.putOpt("type", "acsdemo_sdk_cb");
            traceParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            traceParams.putOpt("startime", System.currentTimeMillis());
            String pkgName = bundle.getString("pkgName", "");
            traceParams.putOpt("pkg", pkgName);
            ProfileTrace.getInstance().setPkgName(pkgName);
            ProfileTrace.getInstance().setUuid(uuid);
            StreamStatusTracer.getInstance().setPkgName(pkgName);
            StreamStatusTracer.getInstance().setUuid(uuid);
            traceParams.putOpt("use_queue", bundle.getBoolean("useQueue", true));
            traceParams.putOpt("access_token", bundle.getString("accessToken", ""));
            traceParams.putOpt("userPhoneId", userPhoneId);

            traceParams.putOpt("model", Build.MODEL);
            traceParams.putOpt("hardware", Build.HARDWARE);
            traceParams.putOpt("manufacturer", Build.MANUFACTURER);

            traceParams.putOpt("ip", bundle.getString("address"));
            traceParams.putOpt("port", bundle.get("aport"));

            traceParams.putOpt("client_version", CloudAppClient.version());
            traceParams.putOpt("player_type", CloudAppRequestManager.getPlayerType().toString());
            traceParams.putOpt("boxid", bundle.get("deviceId"));
            traceParams.putOpt("userId", uuid);
            if (bundle != null) {
                // put with a null value removes the key, so a missing traceCode or traceId leaves
                // that key absent.
                traceParams.put("traceCode", bundle.getString("traceCode"));
                traceParams.put("traceId", bundle.getString("traceId"));
            }
            recordRtsaParams(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadTrace(int code, String message) {
        // A call within 5000 ms of the last accepted call is dropped. The time is stored before
        // the upload is attempted.
        if (System.currentTimeMillis()-lastUploadTime < 5000) {
            return;
        }
        lastUploadTime = System.currentTimeMillis();
        try {
            traceParams.putOpt("type", "acsdemo_sdk_cb");
            traceParams.putOpt("memberId", PlayerLauncher.getInstance().getRequest().getMemId());
            traceParams.putOpt("code", code);
            traceParams.putOpt("message", message);
            // Elapsed time since the launcher's startTime, as text; a start 1234 ms ago gives
            // 1234ms.
            traceParams.putOpt("costTime", (System.currentTimeMillis() - PlayerLauncher.getInstance().startTime) + "ms");
            traceParams.putOpt("@timestamp", System.currentTimeMillis());
            Bundle b2 = PlayerLauncher.getInstance().getBundle2();
            // When the launcher holds a second bundle, its traceCode and traceId replace those set
            // at start. putOpt skips null values here, so a missing value keeps the earlier one.
            if (null != b2) {
                traceParams.putOpt("traceCode", b2.getString("traceCode"));
                traceParams.putOpt("traceId", b2.getString("traceId"));
            }
            PlayerLauncher.getInstance().uploadTrace(traceParams);
            // The log copy is parsed from the JSON text, so removing the two token keys changes
            // only what is logged and not the shared record that was uploaded.
            JSONObject logParams = new JSONObject(traceParams.toString());
            logParams.remove("access_token");
            logParams.remove("rtsaToken");
            LogFacade.logInfo("AcsStreamingSdkTracer", "========uploadTrace=========" + logParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
