/*
 * Collects one session-stats record for a streaming session in a single static JSON object and
 * uploads it when the session ends. markStart clears the object and fills the identity, device and
 * environment fields. It also passes the package name, uuid and trace code to ProfileTrace and
 * StreamStatusTracer. The record methods then add or overwrite single keys as the session goes on,
 * and finish adds the exit fields and duration before handing the object to
 * PlayerLauncher.uploadTrace. Only markStart clears the object, so keys written after finish are
 * carried into the next session's record.
 */
package com.zallevan.client.trace;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.LogFacade;
import ixdevia.launcher.PlayerLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcsTracer {

    /**
     * Created lazily by getInstance, and volatile so the double-checked locking there sees a fully
     * built object. The instance holds no state of its own, because all record data lives in the
     * static traceParams.
     */
    private volatile static AcsTracer instance = null;
    /**
     * The single record that every method writes. putOpt with a null value does nothing, so a
     * missing bundle string leaves its key absent or unchanged.
     */
    private final static JSONObject traceParams = new JSONObject();
    /**
     * Formats wall-clock times for the text timestamp fields, with milliseconds after a colon, for
     * example 12:03:07:045. Every caller reaches it through currentTimeText.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * Queue stage reported by recordLastStatus; each constant carries the lowercase text that is
     * written, so QUEUE_TURN is recorded as queue_turn.
     */
    public enum QueueTraceStatus {
        START("start"),
        QUEUING("queuing"),
        QUEUE_TURN("queue_turn"),
        QUIT_QUEUE("quit_queue"),
        STREAMING("streaming");

        private String value;

        private QueueTraceStatus(String value) {
            this.value = value;
        }
    }

    private AcsTracer() {

    }

    public static AcsTracer getInstance() {
        if (null == instance) {
            synchronized (AcsTracer.class) {
                if (null == instance) {
                    instance = new AcsTracer();
                }
            }
        }
        return instance;
    }

    /**
     * Empties traceParams in place, because the final static reference cannot be replaced.
     */
    private void clearParams() {
        try {
            boolean attach;
            do {
                // A new keys iterator is taken on every pass, so no iterator is used across the
                // change that remove makes to the map.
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

    /**
     * Starts a fresh record and must run before the other record methods of a session, because it
     * wipes what earlier calls stored. A null bundle makes the first getString throw after the
     * clear; the exception is caught and the record stays empty.
     */
    public void markStart(Bundle bundle) {
        LogFacade.logInfo("AcsTracer", "markStart " + bundle);
        clearParams();
        try {
            String uuid = bundle.getString("userId", "");
            // An empty or absent userId is replaced by the cached device id.
            if (TextUtils.isEmpty(uuid)) {
                uuid = DeviceHelper.getCachedDeviceId();
            }
            String traceCode = bundle.getString("traceCode");
            traceParams.putOpt("type", "strm_session_stats");
            traceParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            traceParams.putOpt("startime", System.currentTimeMillis());
            String pkgName = bundle.getString("pkgName", "");
            traceParams.putOpt("pkg", pkgName);
            ProfileTrace.getInstance().setPkgName(pkgName);
            ProfileTrace.getInstance().setUuid(uuid);
            ProfileTrace.getInstance().setTraceCode(traceCode);
            StreamStatusTracer.getInstance().setPkgName(pkgName);
            StreamStatusTracer.getInstance().setUuid(uuid);
            StreamStatusTracer.getInstance().setTraceCode(traceCode);
            // boxid starts empty and is replaced by the adapter info only when recordPlayingStart
            // runs.
            traceParams.putOpt("boxid", "" );
            traceParams.putOpt("use_queue", bundle.getBoolean("useQueue", true));
            traceParams.putOpt("access_token", bundle.getString("accessToken", ""));
            traceParams.putOpt("uuid", uuid);
            traceParams.putOpt("userPhoneId", bundle.getString("userPhoneId"));

            traceParams.putOpt("model", Build.MODEL);
            traceParams.putOpt("hardware", Build.HARDWARE);
            traceParams.putOpt("manufacturer", Build.MANUFACTURER);

            traceParams.putOpt("client_version", CloudAppClient.version());
            traceParams.putOpt("player_type", CloudAppRequestManager.getPlayerType().toString());
            // success stays false unless recordPlayingStart sets it, so a session that never
            // reached playback uploads false.
            traceParams.putOpt("success", false);
            traceParams.putOpt("traceCode", traceCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String currentTimeText() {
        return timeFormat.format(new Date());
    }

    public void recordOriginalCode(String originalCode) {
        try {
            traceParams.putOpt("original_code", originalCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordOriginalMessage(String originalMessage) {
        try {
            traceParams.putOpt("original_message", originalMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordRequestPath(String requestPath) {
        try {
            traceParams.putOpt("request_path", requestPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the url from the first occurrence of t= to its end; for example a?x=1&t=9&y=2 records
     * t=9&y=2. A null or empty url, or one without t=, records a fixed explanatory text instead.
     */
    public void recordRequestParams(String url) {
        try {
            String t = "t=";
            int index = TextUtils.isEmpty(url) ? -1 : url.indexOf(t);
            if (TextUtils.isEmpty(url) || -1 == index) {
                traceParams.putOpt("request_params", " t not found or url is empty");
            } else {
                traceParams.putOpt("request_params", url.substring(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordIdleTime(int idleTime){
        try {
            traceParams.putOpt("idleTime", idleTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordHangUpTime(int hangUpTime){
        try {
            traceParams.putOpt("hangUpTime", hangUpTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordHangUpResult(boolean hangUpTime){
        try {
            traceParams.putOpt("hangUpTimeResult", hangUpTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as width x height text, so 1920 and 1080 give 1920x1080. recordResolutionApi writes
     * the same format under resolutionAPI.
     */
    public void recordResolution(int width, int height) {
        try {
            traceParams.putOpt("resolution",
                    String.format("%sx%s", width, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordResolutionApi(int width, int height) {
        try {
            traceParams.putOpt("resolutionAPI",
                    String.format("%sx%s", width, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * joinQueue, checkQueueToken, queueTurn and refusedTurn each hold the formatted time of the
     * latest call and overwrite any earlier value.
     */
    public void recordJoinQueue() {
        try {
            traceParams.putOpt("joinQueue", currentTimeText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordCheckQueueToken() {
        try {
            traceParams.putOpt("checkQueueToken", currentTimeText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null status throws on status.value; the exception is caught and last_status keeps its
     * previous value.
     */
    public void recordLastStatus(QueueTraceStatus status) {
        try {
            traceParams.putOpt("last_status", status.value);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    public void recordQueueToken(Bundle bundle) {
        try {
            traceParams.putOpt("queue_token", bundle.getString("queueToken", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordTrackId(int trackId) {
        try {
            traceParams.putOpt("track_id", trackId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordRtsaErrorMessage(String rtsaErrMsg) {
        try {
            traceParams.putOpt("rtsa_err_msg", rtsaErrMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses Bundle.get, so each value keeps whatever type the caller stored, for example a number
     * or a string for aport.
     */
    public void recordAutoStreamParams(Bundle b) {
        try {
            traceParams.putOpt("autoStreamBoxId", b.get("deviceId"));
            traceParams.putOpt("ip", b.get("address"));
            traceParams.putOpt("port", b.get("aport"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordQueueTurn() {
        try {
            traceParams.putOpt("queueTurn", currentTimeText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordRefusedTurn() {
        try {
            traceParams.putOpt("refusedTurn", currentTimeText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the start of playback. playingTime holds epoch milliseconds that finish later turns
     * into duration, and success becomes true.
     */
    public void recordPlayingStart() {
        try {
            traceParams.putOpt("playing_time", currentTimeText());
            traceParams.putOpt("playingTime", System.currentTimeMillis());
            traceParams.putOpt("success", true);
            traceParams.putOpt("boxid", Utils.getAdapterInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call appends three separate single-key objects to resume_streaming: the flow value, the
     * text time and the millisecond time. Two resumes therefore give six entries in that order.
     * recordPauseStreaming builds pause_streaming the same way.
     */
    public void recordResumeStreaming(int resumeFlow) {
        try {
            JSONArray resume_streaming = traceParams.optJSONArray("resume_streaming");
            // The array is created and attached on first use; later calls find the same instance
            // through optJSONArray and append to it.
            if (null == resume_streaming) {
                resume_streaming = new JSONArray();
                traceParams.putOpt("resume_streaming", resume_streaming);
            }
            resume_streaming.put(new JSONObject().putOpt("resumeFlow", resumeFlow));
            resume_streaming.put(new JSONObject().putOpt("resume_time", currentTimeText()));
            resume_streaming.put(new JSONObject().putOpt("resumeTime", System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordPauseStreaming(int pauseFlow) {
        try {
            JSONArray pause_streaming = traceParams.optJSONArray("pause_streaming");
            if (null == pause_streaming) {
                pause_streaming = new JSONArray();
                traceParams.putOpt("pause_streaming", pause_streaming);
            }
            pause_streaming.put(new JSONObject().putOpt("pauseFlow", pauseFlow));
            pause_streaming.put(new JSONObject().putOpt("pause_time", currentTimeText()));
            pause_streaming.put(new JSONObject().putOpt("pauseTime", System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the session and uploads it. The exception flag is true for every code except the
     * three listed.
     */
    public void finish(int code, String message) {
        try {
            traceParams.putOpt("exittime", System.currentTimeMillis());
            traceParams.putOpt("result_code", code);
            traceParams.putOpt("result_message", message);
            // These result codes are not reported as exceptions
            traceParams.putOpt("exception", !((5021008 == code)
                    || (5021007 == code) || (5021006 == code)));

            final String keyPlayingTime = "playingTime";
            // playingTime is 0 when recordPlayingStart never ran, which gives a duration of 0.
            // Otherwise the duration is whole seconds, truncated, so 90500 ms since playback start
            // gives 90.
            final long playingTime = traceParams.optLong(keyPlayingTime, 0);
            // The raw start time is removed so that only the derived duration is uploaded.
            traceParams.remove(keyPlayingTime);
            traceParams.putOpt("duration", playingTime > 0 ? (int)((System.currentTimeMillis() - playingTime) / 1000) : 0);
            upload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timestamp is set in its own try block, so a failure there still lets the record be
     * handed to the launcher.
     */
    private void upload() {
        try {
            traceParams.putOpt("@timestamp", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerLauncher lc = PlayerLauncher.getInstance();
        lc.uploadTrace(traceParams);
    }
}
