package com.zallevan.client.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Name of the mobile network operator, matched against the "isp" of the server's access points.
 */
public final class IspUtils {
    private IspUtils() {
    }

    public static String getIsp(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
