/*
 * Persists per-user cloud-phone UI state and a random user id in the app's private
 * SharedPreferences, and holds the live-room id used for live IM. Every per-user getter and putter
 * builds its key from a fixed prefix plus userPhoneId. When the id is empty, getters return their
 * default and putters do nothing, and both print and swallow exceptions. The live-room id is
 * shared by initSpConfig and initLiveIMConfig, so whichever runs later with a non-empty name sets
 * its value.
 */
package com.sq.sdk.zennorio;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;

public final class SpConst {
    /**
     * Cached on first use from whatever Context arrives then; Contexts passed later are ignored.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Starts as a fixed placeholder and is replaced by randomUserId with the stored or newly made
     * id.
     */
    protected static String sRandomUserId = "sqcloudphone";

    /**
     * Reuses the id saved under sqcloud_uid. Only when none is saved does it draw a time-seeded
     * random int, store its absolute value as text, and commit it, so the same id comes back on
     * later launches.
     */
    private static void randomUserId(Context context) {
        try {
            SharedPreferences sp = getSharedPreferences(context);
            sRandomUserId = sp.getString("sqcloud_uid", null);
            if (sRandomUserId == null) {
                sRandomUserId = Math.abs(new Random(System.currentTimeMillis()).nextInt()) + "";
                sp.edit().putString("sqcloud_uid", sRandomUserId).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads or creates the user id first, then overrides the default live-room id only when
     * liveRoomName is non-empty.
     */
    protected static void initSpConfig(final Context context, final String liveRoomName) {
        Log.i("Config", "initSpConfig roomId " + liveRoomName);
        randomUserId(context);
        if (!TextUtils.isEmpty(liveRoomName)) {
            sDefaultLiveRoomId = liveRoomName;

        }
    }

    public static String getLiveRoomConfig() {
        return sDefaultLiveRoomId;
    }
    /**
     * Static initializers run before any method of the class is called, so this default is in
     * place even though it is declared after its first use.
     */
    private static String sDefaultLiveRoomId = "sqcloudlive20221103";

    /**
     * Reads cloudlive.json from a fixed external-storage path, and a non-empty liveRoomName there
     * replaces the room id even when the method then returns false. It returns true only when tid
     * is non-zero; optInt yields 0 when the key is missing. Any exception is printed and also
     * yields false.
     */
    protected static boolean initLiveIMConfig() {
        try {
            JSONObject cfgJson = Utils.readJson(new File ("/sdcard/qcom/live", "cloudlive.json"));
            if (cfgJson != null) {
                Log.i("Config", " initLiveIMConfig success  " + cfgJson.toString());
                String name = cfgJson.optString("liveRoomName");
                if (!TextUtils.isEmpty(name)) {
                    sDefaultLiveRoomId = name;
                }
                int tid = cfgJson.optInt("tid");
                if (tid != 0) {
                    Log.d("Config", "has cfg tid");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Config", "initLiveIMConfig roomId =  " + sDefaultLiveRoomId);
        return false;
    }





    /**
     * Uses a preferences file named after the package. If the first lookup throws, the cache stays
     * null, and each caller's own catch returns its default instead.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        try {
            if (mSharedPreferences == null) {
                mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSharedPreferences;
    }

    /**
     * Example: id u1 reads key sq_nav_bar_state_u1. A result of -1 means nothing is stored, the id
     * is empty, or the read failed.
     */
    public static int getUserNavigatorBarState(Context context, String userPhoneId) {
        int state = -1;
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return state;
            }
            SharedPreferences sp = getSharedPreferences(context);
            state = sp.getInt("sq_nav_bar_state_" + userPhoneId, -1);
            Log.i("SpConst", "getUserNavigatorBarState " + userPhoneId + " ," + state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before this method
     * returns.
     */
    public static void putUserNavBarState(Context context, String userPhoneId, int state) {
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return;
            }
            Log.i("SpConst", "putUserNavBarState " + userPhoneId + " ," + state);
            SharedPreferences sp = getSharedPreferences(context);
            sp.edit().putInt("sq_nav_bar_state_" + userPhoneId, state).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putSetResolutionState(Context context, String userPhoneId, int value) {
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return;
            }
            Log.i("SpConst", "putSetResolutionState " + userPhoneId + " ," + value);
            SharedPreferences sp = getSharedPreferences(context);
            sp.edit().putInt("sq_resolution_state_" + userPhoneId, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with putSetResolutionState through the sq_resolution_state_ prefix and returns -1 when
     * nothing is stored.
     */
    public static int getResolutionState(Context context, String userPhoneId) {
        int state = -1;
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return state;
            }
            SharedPreferences sp = getSharedPreferences(context);
            state = sp.getInt("sq_resolution_state_" + userPhoneId, -1);
            Log.i("SpConst", "getResolutionState " + userPhoneId + " ," + state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * false also serves as the not-stored result, so a user with nothing saved reads as not muted.
     */
    public static boolean getCloudPhoneMuteState(Context context, String userPhoneId) {
        boolean state = false;
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return state;
            }
            SharedPreferences sp = getSharedPreferences(context);
            state = sp.getBoolean("sq_phone_mute_state_" + userPhoneId, false);
            Log.i("SpConst", "getCloudPhoneMuteState " + userPhoneId + " ," + state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public static void putCloudPhoneMuteState(Context context, String userPhoneId, boolean state) {
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return;
            }
            Log.i("SpConst", "putCloudPhoneMuteState " + userPhoneId + " ," + state);
            SharedPreferences sp = getSharedPreferences(context);
            sp.edit().putBoolean("sq_phone_mute_state_" + userPhoneId, state).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with putCloudPhoneProfileSelState through the same key prefix; -1 signals that no
     * selection is saved.
     */
    public static int getCloudPhoneProfileSelState(Context context, String userPhoneId) {
        int state = -1;
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return state;
            }
            SharedPreferences sp = getSharedPreferences(context);
            state = sp.getInt("sq_phone_profile_sel_state_" + userPhoneId, -1);
            Log.i("SpConst", "getCloudPhoneProfileSelState " + userPhoneId + " ," + state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }


    public static void putCloudPhoneProfileSelState(Context context, String userPhoneId, int state) {
        try {
            if (TextUtils.isEmpty(userPhoneId)) {
                return;
            }
            Log.i("SpConst", "putCloudPhoneProfileSelState " + userPhoneId + " ," + state);
            SharedPreferences sp = getSharedPreferences(context);
            sp.edit().putInt("sq_phone_profile_sel_state_" + userPhoneId, state).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
