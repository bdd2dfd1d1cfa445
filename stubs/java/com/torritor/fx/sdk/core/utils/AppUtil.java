/* Stand-in for the publisher's fx SDK core: JSON, MD5 and the device id lookup. */
package com.torritor.fx.sdk.core.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.torritor.fx.sdk.core.FxGlobalUtil;
import com.torritor.sy.sdk.core.utils.Utils;

public final class AppUtil {
    private static final Gson GSON = new Gson();

    private AppUtil() {
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static String md5(String text) {
        return Utils.md5(text);
    }

    public static void getDeviceId(Context context, DeviceIdCallback callback) {
        callback.onDeviceId(FxGlobalUtil.instance().getDevice2().id(context));
    }

    public interface DeviceIdCallback {
        void onDeviceId(String id);
    }
}
