package com.zallevan.client.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zallevan.client.player.TipDialog;
import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.HttpHelper;
import com.sq.sdk.zennorio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Helpers of the cloud-app client: launch-bundle flags, error texts from the downloaded i18n
 * tables (JSON objects code -> text), screen and resource helpers.
 */
public final class Utils {
    private static String memberCnConfig, memberEnConfig, defaultCnConfig, defaultEnConfig;
    private static int aspect = 0;

    private Utils() {
    }

    /** The request signing key of HttpHelper; an empty key keeps the previous one. */
    public static void setSecretKey(String secretKey) {
        HttpHelper.setDefaultSignKey(secretKey);
    }

    /** A start that carries a long-lived accessToken without a secretKey asks for a temporary token first. */
    public static boolean isUseAuthToken(Bundle bundle) {
        return bundle != null && !TextUtils.isEmpty(bundle.getString("accessToken"))
                && TextUtils.isEmpty(bundle.getString("secretKey"));
    }

    /** The host shows the stream in its own PlayerFragment. */
    public static boolean isCustomize(Bundle bundle) {
        return bundle != null && bundle.getBoolean("customize", false);
    }

    public static boolean isEmbedded(Bundle bundle) {
        return bundle != null && bundle.getBoolean("embedded", false);
    }

    public static Activity getCurrentActivity() {
        return com.sq.sdk.zennorio.Utils.getCurrentActivity();
    }

    /** The player fragment of the resumed activity, or null. */
    public static PlayerFragment getPlayerFragment() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        }
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_player);
        return fragment instanceof PlayerFragment ? (PlayerFragment) fragment : null;
    }

    public static void showConfirmDialog(Activity activity, String title, String content, TipDialog.TipDialogClickListener listener) {
        if (activity == null) {
            return;
        }
        new TipDialog.TipDialogBuilder(activity).setTitle(title).setContent(content)
                .setConfirmText(activity.getString(R.string.dialog_confirm))
                .setConfirmListener(listener).setCancelable(false).create().showDialog();
    }

    /** Mute clears the audio bit (1) of the played tracks, unmute sets it again. */
    public static void setMute(boolean mute) {
        int tracks = AcsRuntimeConfig.getPlayTracks();
        AcsBackend.getInstance().setPlayTracks(mute ? tracks & ~1 : tracks | 1);
    }

    /** The cloud device (box) id. */
    public static String getAdapterInfo() {
        try {
            return AcsRuntimeConfig.getBoxId();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAspect() {
        return aspect;
    }

    public static void setAspectSpecify(int value) {
        aspect = value;
    }

    /** The frame aspect as sent to the server: "" (none), 16:9, 18:9, 20:9, 1:1. */
    public static String getAspectRatio() {
        switch (aspect) {
            case 1: return "16:9";
            case 2: return "18:9";
            case 3: return "20:9";
            case 4: return "1:1";
            default: return "";
        }
    }

    /** Puts the client group code into the current launch bundle. */
    public static void requestAppGroup(String groupCode) {
        Bundle bundle = CloudAppRequestManager.getRequest().getBundle();
        if (bundle != null && !TextUtils.isEmpty(groupCode)) {
            bundle.putString("clientGroupCode", groupCode);
        }
    }

    private static String lookup(String config, String code) {
        if (TextUtils.isEmpty(config) || TextUtils.isEmpty(code)) {
            return null;
        }
        try {
            String text = new JSONObject(config).optString(code);
            return TextUtils.isEmpty(text) ? null : text;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isChinese() {
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    /** The member's own text for the code, else message. */
    public static String getErrorMessage(int code, String message) {
        String text = lookup(isChinese() ? memberCnConfig : memberEnConfig, String.valueOf(code));
        return text == null ? message : text;
    }

    /** The member's text for the code, else the default table's, else defaultMessage. */
    public static String getLocalizedMessage(String code, String defaultMessage) {
        String text = lookup(isChinese() ? memberCnConfig : memberEnConfig, code);
        if (text == null) {
            text = lookup(isChinese() ? defaultCnConfig : defaultEnConfig, code);
        }
        return text == null ? defaultMessage : text;
    }

    public static String buildErrorMessage(String code, String message, boolean localized) {
        return localized ? getLocalizedMessage(code, message) : message;
    }

    public static void setMemberCnConfig(String config) {
        memberCnConfig = config;
    }

    public static void setMemberEnConfig(String config) {
        memberEnConfig = config;
    }

    public static void setDefaultCnConfig(String config) {
        defaultCnConfig = config;
    }

    public static void setDefaultEnConfig(String config) {
        defaultEnConfig = config;
    }

    public static SharedPreferences getPlayConfigPrefs() {
        return AppContext.getContext().getSharedPreferences("play_config", Context.MODE_PRIVATE);
    }

    /** Id of the string resource of that name, 0 when there is none. */
    public static int getStringResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(null)));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getPlatformVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, "hw_sc.build.platform.version");
        } catch (Throwable e) {
            return "";
        }
    }

    public static boolean supportsHevcDecode() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/hevc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean saveStringToFile(String content, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Asks the server's install black list whether the package may not be installed. */
    public static boolean isInstallBlocked(String pkgName) {
        try {
            Bundle bundle = new Bundle(CloudAppRequestManager.getRequest().getBundle());
            String list = CloudAppRequestManager.getRequest().getInstallBlackList(AppContext.getContext(), bundle);
            Object data = new JSONObject(list).opt("data");
            return data != null && data.toString().contains("\"" + pkgName + "\"");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A blur by scaling down by radius and back up (no RenderScript). */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        int factor = Math.max(1, (int) radius);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
                Math.max(1, bitmap.getHeight() / factor), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public static void setFullScreenImmersive(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int dpToPx(Context context, int dp) {
        return com.sq.sdk.zennorio.Utils.dip2px(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return com.sq.sdk.zennorio.Utils.getScreenHeight(context);
    }

    public static int getDefaultAvatarRes(Context context) {
        return R.drawable.ic_default_avatar;
    }

    /** Milliseconds as mm:ss, or h:mm:ss from one hour on. */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void executeTask(Bundle bundle) {
        new RestoreFilesTask(bundle).execute();
    }
}
