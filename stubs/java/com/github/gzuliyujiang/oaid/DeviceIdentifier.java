/*
 * Stand-in for the OAID library (Android_CN_OAID, JitPack-only AAR): the vendor advertising-ID
 * services it asks are not on this machine, so, like the library on an unsupported device, it
 * reports no OAID.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public class DeviceIdentifier {
    /** The library would start asking those services here; there are none to ask. */
    public static void register(Application application) {
    }

    /** "" = no OAID on this device. */
    public static String getOAID(Context context) {
        return "";
    }
}
