/*
 * Launches the cloud-phone player screens and passes device-switch and restart actions to the host
 * listener. startCloudPhone either shows a transfer loading view and launches after a delay, or
 * refuses with status 400 while a CloudPlayerActivity is open. Otherwise it launches through
 * startCloudPlayerActivityAndTask, which picks the client library's default UI, a separate
 * MultiTaskActivity task, or CloudPlayerActivity. sScreenshotDir is set by init and by every
 * startCloudPhone call, so getScreenshotPicturePath builds paths in the same directory as the
 * launch intent.
 */
package com.sq.sdk.zennorio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.widget.BaseStartLoadingView;
import com.sq.sdk.zennorio.base.ActivityCollector;
import com.sq.sdk.zennorio.base.MultiTaskCollector;
import com.sq.sdk.zennorio.ui.CloudPlayerActivity;
import com.sq.sdk.zennorio.ui.MultiTaskActivity;
import com.sq.sdk.zennorio.widget.helper.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchHelper {
    private static final String TAG = "LaunchHelper";
    /**
     * Directory for per-user screenshot files; the last value given to init or startCloudPhone
     * wins.
     */
    private static String sScreenshotDir = null;

    protected static void init(String screenshotDir) {
        sScreenshotDir = screenshotDir;
    }

    protected static boolean startCloudPhone(final Context context, final StartConfig config, final Bundle bundle, final String screenshotDir, final String launchMode) {
        com.sq.sdk.zennorio.Log.i(TAG, "[trace] startCloudPhone begin isSwitch " + config.isSwitchCloudPhone());
        sScreenshotDir = screenshotDir;
        if (config.isSwitchCloudPhone()) {

            com.sq.sdk.zennorio.Log.i(TAG, " ----------- change cloud phone begin ----------- ");
            // The cast needs an Activity context; any failure, including a ClassCastException, is
            // only printed, and the delayed launch below still goes ahead.
            try {
                ViewHelper.showTransferDeviceLoadingView((Activity) context, config);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The no-argument Handler binds to the calling thread's Looper, so this branch must
            // run on a thread that has one. The launch runs 1000 ms later while the method already
            // returns true, so true here means scheduled, not started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.sq.sdk.zennorio.Log.d(TAG, "exec start with cloudPlayerActivity and task");
                    startCloudPlayerActivityAndTask(context, bundle, config, screenshotDir, launchMode);
                }
            }, 1000);
        } else {
            // Only one player may be open at a time: the listener gets status 400 and false is
            // returned. config must carry a non-null listener for this branch, as onMessage is
            // called on it directly.
            if (ActivityCollector.isActivityExist(CloudPlayerActivity.class)) {
                com.sq.sdk.zennorio.Log.i(TAG, "isActivityExist true return");
                JSONObject message = new JSONObject();
                try {
                    message.put("status", 400);
                    message.put("message", "正在运行(或退出)中，请稍等！ ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                config.getListener().onMessage(400, message.toString());
                return false;
            }
            // Existing device connections are dropped before a fresh launch; the switch branch
            // above skips this step.
            CloudAppClient.disconnectDevices();
            startCloudPlayerActivityAndTask(context, bundle, config, screenshotDir, launchMode);
        }
        return true;
    }

    /**
     * Tells the listener (code 200) which position was chosen, so position 2 sends
     * {"action":"onChangePhone","position":2}. It then hands clickListener a throwaway View
     * carrying the switch-device id, so that listener's ordinary click handling performs the
     * switch. JSON errors are swallowed; false comes only from an exception in the click step.
     */
    public static boolean actionChangeDevice(Context context, StartConfig config, int position, View.OnClickListener clickListener) {
        com.sq.sdk.zennorio.Log.d(TAG,
                "actionChangeDevice position = " + position);
        if (config != null && config.getListener() != null) {
            try {
                JSONObject message = new JSONObject();
                message.put("action", "onChangePhone");
                message.put("position", position);
                if (config.getListener() != null) {
                    config.getListener().onMessage(200, message.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if (context != null && clickListener != null) {
                View view = new View(context);
                view.setId(R.id.sq_cloudplay_ctrl_switch_device_clicked);
                clickListener.onClick(view);
            }
            android.util.Log.d(TAG,
                    "actionChangeDevice success position = " + position);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same two steps as actionChangeDevice, but the action is onUpdateTokenAndRestart and the
     * position comes from config. The View carries the same switch-device id, so clickListener
     * cannot tell the two actions apart by id.
     */
    public static boolean actionReStartDevice(Context context, StartConfig config, View.OnClickListener clickListener) {
        com.sq.sdk.zennorio.Log.d(TAG, "actionReStartDevice begin ");
        try {
            if (config != null && config.getListener() != null) {
                try {
                    JSONObject message = new JSONObject();
                    message.put("action", "onUpdateTokenAndRestart");
                    message.put("position", config.getDevicePosition());
                    if (config.getListener() != null) {
                        config.getListener().onMessage(200, message.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (context != null && clickListener != null) {
                View view = new View(context);
                view.setId(R.id.sq_cloudplay_ctrl_switch_device_clicked);
                clickListener.onClick(view);
            }
            android.util.Log.d(TAG, "actionReStartDevice success ");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the default UI when config asks for it. Otherwise it opens a new MultiTaskActivity task
     * only when split windows are enabled and no task is held yet for this userPhoneId; in every
     * other case it opens CloudPlayerActivity.
     */
    private static void startCloudPlayerActivityAndTask(Context context, Bundle bundle, final StartConfig config, String screenshotDir, String launchMode) {
        com.sq.sdk.zennorio.Log.i(TAG, "[trace] startCloudPlayerActivityAndTask " +
                "launchMode " + launchMode);
        if (config.isUseDefaultUI()) {
            com.sq.sdk.zennorio.Log.d(TAG, "exec start with default ui");
            // This writes into the caller's bundle, so the flag stays set on that object after the
            // call.
            bundle.putBoolean("show_menu", true);
            if ("share".equals(launchMode)) {
                CloudAppClient.openSharedDevice(null, bundle);
            } else {
                CloudAppClient.start(null, bundle);
            }
        } else {
            if (MultiTaskCollector.getInstance().getTask(config.getUserPhoneId()) == null
                    && config.getSpiltMultiTaskWindow()) {
                com.sq.sdk.zennorio.Log.i(TAG, "exec start with multiple task ");
                Intent intent = new Intent(context, MultiTaskActivity.class);
                // NEW_DOCUMENT together with MULTIPLE_TASK gives each launch its own entry in
                // recents instead of reusing an existing task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("userPhoneId", config.getUserPhoneId());
                if (config.getDeviceNameList() != null && config.getDeviceNameList().size() > 0
                        && !TextUtils.isEmpty(config.getDeviceNameList().get(config.getDevicePosition()))) {
                    intent.putExtra("taskName", config.getDeviceNameList().get(config.getDevicePosition()));
                }
                // Same layout as getScreenshotPicturePath: directory /a and id u1 give /a/u1.png.
                intent.putExtra("screenshotPath", screenshotDir + "/" + config.getUserPhoneId() + ".png");
                intent.putExtra("method", launchMode);
                // Preview fallback order: the configured default screenshot, then the loading
                // view's blurred background. With neither, no image extra is sent.
                Bitmap bitmap = config.getPhoneTaskWinDefaultScreenshot();
                if (bitmap == null) {
                    if (config.getLoadingUIConfig() != null) {
                        BaseStartLoadingView view = config.getLoadingUIConfig().startLoadingView;
                        if (view != null) {
                            bitmap = view.getBlurBackgroundBitmap();
                        }
                    }
                }
                if (bitmap != null) {
                    com.sq.sdk.zennorio.Log.i(TAG, " putExtra  " + bitmap);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    byte[] bitmapByte = os.toByteArray();
                    intent.putExtra("screenshotPhoneDesktopBP", bitmapByte);
                }
                // The bundle is added last, so any bundle key with the same name replaces the
                // extras set above.
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                com.sq.sdk.zennorio.Log.d(TAG, "exec start with customize ui");
                intentCloudPlayerActivity(context, bundle, launchMode);
            }
        }
    }

    private static boolean intentCloudPlayerActivity(Context context, Bundle bundle, String launchMode) {
        com.sq.sdk.zennorio.Log.i(TAG, "[trace] intentCloudPlayerActivity BEGIN ------ ");
        Intent intent = new Intent(context, CloudPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK allows launching from a non-Activity context; for an Activity context the
        // pending transition is also cleared so no animation shows.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("method", launchMode);
        intent.putExtras(bundle);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) (context)).overridePendingTransition(0, 0);
        }
        return true;
    }

    public static String getScreenshotPicturePath(String userId) {
        return sScreenshotDir + "/" + userId + ".png";
    }

    /**
     * Returns true only for a non-empty path that names an existing regular file; any exception
     * from File yields false.
     */
    public static boolean isExistScreenshotPicture(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                final File file = new File(path);
                return file.isFile() && file.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isHasStartedDevice(String userPhoneId) {
        return SpUtils.isExistUserId(userPhoneId);
    }

}
