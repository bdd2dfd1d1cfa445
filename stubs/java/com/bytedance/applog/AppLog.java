/*
 * Stand-in for the ad-attribution SDK (vendor SDK, not on Maven Central): once init() has run, it
 * queues each event (name, params, app id, channel, user id) as JSON for upload, which this
 * stand-in never sends; pendingEvents() lists them. The OAID is an id made once per install.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppLog {
    private static InitConfig config;
    private static Context context;
    private static String userUniqueId;
    private static final List<JSONObject> PENDING = new ArrayList<>();

    private AppLog() {
    }

    public static synchronized void init(Context context, InitConfig config) {
        AppLog.context = context.getApplicationContext();
        AppLog.config = config;
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onResume(Activity activity) {
        onEventV3("app_resume", new JSONObject());
    }

    public static void onPause(Activity activity) {
        onEventV3("app_pause", new JSONObject());
    }

    public static void setOaidObserver(IOaidObserver observer) {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        observer.onOaidLoaded(new IOaidObserver.Oaid(oaid));
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        if (config == null) return;
        try {
            JSONObject e = new JSONObject().put("event", event).put("params", params)
                    .put("app_id", config.appId).put("channel", config.channel)
                    .put("user_unique_id", userUniqueId == null ? JSONObject.NULL : userUniqueId);
            PENDING.add(e);
            if (config.logEnable) Log.d("AppLog", e.toString());
        } catch (JSONException ignored) {
            // keys are never null
        }
    }

    public static synchronized List<JSONObject> pendingEvents() {
        return new ArrayList<>(PENDING);
    }
}
