package com.cylara.acsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts PermissionActivity for permissions not yet held and keeps each caller's callback under the
 * request key the activity gets as its "key" extra.
 */
public final class PermissionHelper {
    private static final Map<String, PermissionCallback> callbacks = new ConcurrentHashMap<>();
    private static final AtomicInteger nextKey = new AtomicInteger();

    /**
     * Texts of the dialog PermissionActivity shows after a refusal ("tip" extra).
     */
    public static final class TipInfo implements Serializable {
        final String title;
        final String content;
        final String cancel;
        final String ensure;

        public TipInfo(String title, String content, String cancel, String ensure) {
            this.title = title;
            this.content = content;
            this.cancel = cancel;
            this.ensure = ensure;
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty result means the request was interrupted, which grants nothing.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    public static PermissionCallback removeCallback(String key) {
        return key != null ? callbacks.remove(key) : null;
    }

    /**
     * Permissions already held are reported at once; otherwise PermissionActivity asks for them.
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        if (hasPermissions(context, permissions)) {
            if (callback != null) {
                callback.onGranted(permissions);
            }
            return;
        }
        String key = "permission-" + nextKey.incrementAndGet();
        if (callback != null) {
            callbacks.put(key, callback);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permission", permissions);
        intent.putExtra("key", key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The "settings" button of the refusal dialog: opens the app's settings page, where the user
     * can grant what was refused; PermissionActivity checks again when it resumes.
     */
    public static void requestPermissions(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
