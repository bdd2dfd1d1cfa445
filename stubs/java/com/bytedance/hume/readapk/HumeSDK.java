/*
 * Stand-in for the ad SDK's channel reader (vendor SDK, not on Maven Central): the channel is the
 * comment of the installed APK's zip; "" when the APK carries none or cannot be read.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class HumeSDK {
    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
