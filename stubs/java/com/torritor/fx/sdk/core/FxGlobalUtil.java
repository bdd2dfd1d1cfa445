/*
 * Stand-in for the publisher's fx SDK core: global state (application, params, publisher host, tip callback) and the device id,
 * made once per install and kept in preferences.
 */
package com.torritor.fx.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.torritor.fx.sdk.core.entity.HostConfig;
import com.torritor.fx.sdk.core.plugin.ShowTipCallback;

import java.util.UUID;

public final class FxGlobalUtil {
    private static final FxGlobalUtil INSTANCE = new FxGlobalUtil();
    private final Device2 device2 = new Device2();
    private FxParamsKey params;
    private Application application;
    private HostConfig host;
    private ShowTipCallback showTipCallback;

    public static FxGlobalUtil instance() {
        return INSTANCE;
    }

    public FxParamsKey getParams() {
        return params;
    }

    public void setParams(FxParamsKey params) {
        this.params = params;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setHost(HostConfig host) {
        this.host = host;
    }

    public void setShowTipCallback(ShowTipCallback callback) {
        this.showTipCallback = callback;
    }

    public Device2 getDevice2() {
        return device2;
    }

    public static final class Device2 {
        private volatile String id;

        public void init(Application application) {
            id(application);
        }

        public synchronized String id(Context context) {
            if (id == null) {
                SharedPreferences sp = context.getSharedPreferences("fx_device", Context.MODE_PRIVATE);
                id = sp.getString("device_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("device_id", id).apply();
                }
            }
            return id;
        }
    }
}
