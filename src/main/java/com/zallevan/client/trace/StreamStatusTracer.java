/*
 * Reports single streaming status events (start, pause, resume, retry, open stream and auto
 * stream). Each event is a new strm_status JSON object posted through
 * PlayerLauncher.uploadStatusTrace to the address in the string resource api_status_trace_upload.
 * The singleton holds the package name, uuid and trace code, and buildBaseStatus stamps them into
 * every event. AcsTracer.markStart sets all three, while StreamingSdkTracer.markStreamingStart
 * sets only the first two. No JSON state lasts beyond a single call.
 */
package com.zallevan.client.trace;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.utils.Utils;
import com.sq.sdk.zennorio.R;
import com.cylara.utils.AppContext;
import ixdevia.launcher.PlayerLauncher;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamStatusTracer {

    private volatile static StreamStatusTracer instance = null;
    /**
     * These fields are null until a setter runs, and putOpt then leaves the matching key out of
     * every event.
     */
    private String pkgName;
    private String uuid;
    private String traceCode;

    private StreamStatusTracer() {

    }

    public static StreamStatusTracer getInstance() {
        if (null == instance) {
            synchronized (StreamStatusTracer.class) {
                if (null == instance) {
                    instance = new StreamStatusTracer();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the fields common to every event, with the current time, as a new object; each report
     * method adds its status and extra fields to its own copy.
     */
    private JSONObject buildBaseStatus() throws JSONException {
        JSONObject tracer = new JSONObject();
        tracer.putOpt("type", "strm_status");
        tracer.putOpt("env", CloudAppRequestManager.getEnv().getValue());
        tracer.putOpt("pkg", pkgName);
        tracer.putOpt("boxid", Utils.getAdapterInfo());
        tracer.putOpt("session", CloudAppClient.share());
        tracer.putOpt("@timestamp", System.currentTimeMillis());
        tracer.putOpt("uuid", uuid);
        tracer.putOpt("traceCode", traceCode);
        return tracer;
    }

    /**
     * code and message are sent only when result is false, while retryCount is always sent.
     * reportOpenStream follows the same rule with the status openstream.
     */
    public void reportAutoStream(String code, String message, boolean result, int retryCount) {
        try {
            JSONObject status = buildBaseStatus();
            status.putOpt("result", result);
            status.putOpt("retryCount", retryCount);
            if (!result) {
                status.putOpt("code", code);
                status.putOpt("message", message);
            }
            status.putOpt("status", "autostream");
            // Any failure here, including in resource or context lookup, is caught and printed, so
            // the caller sees no exception.
            PlayerLauncher.getInstance().uploadStatusTrace(AppContext.getContext().getString(R.string.api_status_trace_upload),
                    status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportOpenStream(String code, String message, boolean result, int retryCount) {
        try {
            JSONObject status = buildBaseStatus();
            status.putOpt("result", result);
            status.putOpt("retryCount", retryCount);
            if (!result) {
                status.putOpt("code", code);
                status.putOpt("message", message);
            }
            status.putOpt("status", "openstream");
            PlayerLauncher.getInstance().uploadStatusTrace(AppContext.getContext().getString(R.string.api_status_trace_upload),
                    status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * traceCode changes only through this setter, so it keeps its last value across sessions
     * started through StreamingSdkTracer.
     */
    public void setTraceCode(String traceCode) {
        try {
            this.traceCode = traceCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUuid(String uuid) {
        try {
            this.uuid = uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportPause() {
        try {
            JSONObject status = buildBaseStatus();
            status.putOpt("status", "pause");
            PlayerLauncher.getInstance().uploadStatusTrace(AppContext.getContext().getString(R.string.api_status_trace_upload),
                    status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportResume() {
        try {
            JSONObject status = buildBaseStatus();
            status.putOpt("status", "resume");
            PlayerLauncher.getInstance().uploadStatusTrace(AppContext.getContext().getString(R.string.api_status_trace_upload),
                    status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportStart() {
        try {
            JSONObject status = buildBaseStatus();
            status.putOpt("status", "start");
            PlayerLauncher.getInstance().uploadStatusTrace(AppContext.getContext().getString(R.string.api_status_trace_upload),
                    status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportRetry(String retryCode, int retryCount) {
        try {
            JSONObject status = buildBaseStatus();
            status.putOpt("status", "retry");
            status.putOpt("retryCode", retryCode);
            status.putOpt("retryCount", retryCount);
            PlayerLauncher.getInstance().uploadStatusTrace(AppContext.getContext().getString(R.string.api_status_trace_upload),
                    status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
