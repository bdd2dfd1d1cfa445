/*
 * Finds the app's channel name from a marker entry inside its own installed APK and caches it in a
 * static field. getChannel opens the APK as a zip, takes the first entry whose name contains
 * META-INF/channel_, and strips that text, so META-INF/channel_abc gives abc.
 */
package com.xh.libcommon.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil {

    public static String channel;

    /**
     * 获取友盟渠道
     *
     * @param context 上下文
     * @return 渠道号
     */
    public static String getUmengChannel(Context context) {
        return getChannel(context);
    }


    /**
     * 读取apk ZipEntry
     *
     * @param context 上下文
     * @return 渠道号
     */
    public static String getChannel(Context context) {
        // A cached non-empty channel skips the zip scan; an empty result is not cached, so the
        // next call scans again.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String sourceDir = context.getApplicationInfo().sourceDir;
        String key = "META-INF/channel_";
        String value = "";
        ZipFile zipfile = null;

        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.contains(key)) {
                    value = entryName.replaceAll("META-INF/channel_", "");
                    channel = value;
                    return value;
                }
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        } finally {
            // The finally block closes the zip even after the early return.
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
