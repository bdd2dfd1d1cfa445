package com.xh.libcommon.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.xh.libcommon.global.AppGlobals;

import java.util.Map;

/**
 * SDK key/value store (SharedPreferences "xh_sdk").
 */
public class SpUtils {

    private static final String SP_NAME = "xh_sdk";

    private static SharedPreferences sp() {
        return AppGlobals.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value as it was put, or defValue when the key is absent. */
    public static Object getValue(String key, Object defValue) {
        Object value = sp().getAll().get(key);
        return value == null ? defValue : value;
    }

    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static Map<String, ?> getAll() {
        return sp().getAll();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
