/*
 * Stand-in for the publisher SDK core's global helper (com.torritor.sy.sdk.core.SyGlobalUtils),
 * written from what the plugins call: login/consent state, the current activity, preferences,
 * meta-data, JSON, the HTTP client and Retrofit services on ReqServer hosts, the channel id and the
 * web page's box handlers. The host core calls init(Application) once.
 */
package com.torritor.sy.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.listener.ChannelIntercept;
import com.torritor.sy.sdk.core.plugin.channel.ChannelMsgFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class SyGlobalUtils {

    private static final SyUtil UTIL = new SyUtil();
    private static final Event EVENT = new Event();

    private SyGlobalUtils() {
    }

    public static void init(Application application) {
        UTIL.application = application;
        application.registerActivityLifecycleCallbacks(UTIL.activity);
    }

    public static SyUtil syUtil() {
        return UTIL;
    }

    public static Config config() {
        return UTIL.config;
    }

    public static Event event() {
        return EVENT;
    }

    /** Login and privacy-consent state, set by the host. */
    public static final class Config {
        private volatile boolean privateAgree;
        private volatile Integer userId;

        public boolean isPrivateAgree() {
            return privateAgree;
        }

        public void setPrivateAgree(boolean agree) {
            privateAgree = agree;
        }

        public boolean isLogin() {
            return userId != null;
        }

        public Integer getUserId() {
            return userId;
        }

        /** null logs out. */
        public void setUserId(Integer id) {
            userId = id;
        }
    }

    public static final class SyUtil {
        private Application application;
        private final Config config = new Config();
        private final ActivityUtil activity = new ActivityUtil();
        private final Gson gson = new Gson();
        private final Http http = new Http();
        private final Base base = new Base();

        public Config config() {
            return config;
        }

        public ActivityUtil activity() {
            return activity;
        }

        public Http http() {
            return http;
        }

        public SystemUtil system() {
            return new SystemUtil();
        }

        public Base base() {
            return base;
        }

        public Application application() {
            return application;
        }

        public Gson gson() {
            return gson;
        }

        public String toJson(Object o) {
            return gson.toJson(o);
        }

        public String getMetaData(String key) {
            return activity.getMetaData(key);
        }

        public float dp2px(int dp) {
            return dp * application.getResources().getDisplayMetrics().density;
        }

        /** Opens the address outside the game, in whatever the system offers for it. */
        public void intentLoadUrl(String url) {
            Activity current = activity.getCurrentValidActivity();
            Context context = current != null ? current : application;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (current == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        public <T> T create(ReqServer server, Class<T> api, OkHttpClient client) {
            // answers come on the main thread, as Retrofit does on a device
            Handler main = new Handler(Looper.getMainLooper());
            return new Retrofit.Builder().baseUrl(server.url()).client(client).callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build().create(api);
        }
    }

    public static final class ActivityUtil implements Application.ActivityLifecycleCallbacks {
        private volatile Activity current;

        /** The last resumed activity that is not finishing, or null. */
        public Activity getCurrentValidActivity() {
            Activity a = current;
            return a == null || a.isFinishing() ? null : a;
        }

        public SharedPreferences sp(String name) {
            return UTIL.application.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        /** Core preferences file "sy-sdk". */
        public void putSp(String key, String value) {
            sp("sy-sdk").edit().putString(key, value).apply();
        }

        public String getMetaData(String key) {
            return getMetaData(key, null);
        }

        public String getMetaData(String key, String defaultValue) {
            try {
                Bundle meta = UTIL.application.getPackageManager().getApplicationInfo(
                        UTIL.application.getPackageName(), PackageManager.GET_META_DATA).metaData;
                Object value = meta == null ? null : meta.get(key);
                return value == null ? defaultValue : String.valueOf(value);
            } catch (PackageManager.NameNotFoundException e) {
                return defaultValue;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (current == activity) current = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    public static final class Http {
        private final OkHttpClient client = new OkHttpClient();

        public OkHttpClient httpClient() {
            return client;
        }
    }

    public static final class SystemUtil {
        public boolean isLandscape(Context context) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /** Channel id: the channel plugin's (com.torritor.sy.channel.ChannelMessage) when it intercepts, else the host's. */
    public static final class Base {
        private volatile String channelId = "0";

        public void setChannelId(String id) {
            channelId = id;
        }

        public String channelId() {
            try {
                Object message = Class.forName("com.torritor.sy.channel.ChannelMessage").getMethod("getInstance").invoke(null);
                if (message instanceof ChannelIntercept && ((ChannelIntercept) message).interceptChannelGet()) {
                    String id = ((ChannelMsgFactory) message).channel(UTIL.application);
                    if (!TextUtils.isEmpty(id)) return id;
                }
            } catch (ReflectiveOperationException ignored) {
                // no channel plugin in this build
            }
            return channelId;
        }
    }

    public static final class Event {
        /** The core's own handlers for the web box page; this stand-in has none. */
        public WebBridgeObserver getWxBox(Activity activity, SyWebView webView) {
            return new WebBridgeObserver() {
            };
        }
    }
}
