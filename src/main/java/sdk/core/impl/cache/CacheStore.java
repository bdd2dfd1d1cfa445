package sdk.core.impl.cache;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a map of Bundles under one preferences key as JSON. Each value is stored as
 * [type, value] so ints, longs, booleans, floats, doubles and strings load back with their type;
 * other values are not stored.
 */
public final class CacheStore {
    private static final CacheStore instance = new CacheStore();

    public static CacheStore getInstance() {
        return instance;
    }

    public Map<String, Bundle> loadCache(SharedPreferences prefs, String key) {
        Map<String, Bundle> cache = new ConcurrentHashMap<>();
        String json = prefs.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return cache;
        }
        try {
            JSONObject all = new JSONObject(json);
            for (Iterator<String> ids = all.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject values = all.getJSONObject(id);
                Bundle bundle = new Bundle();
                for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONArray typed = values.getJSONArray(name);
                    switch (typed.getString(0)) {
                        case "I": bundle.putInt(name, typed.getInt(1)); break;
                        case "J": bundle.putLong(name, typed.getLong(1)); break;
                        case "Z": bundle.putBoolean(name, typed.getBoolean(1)); break;
                        case "F": bundle.putFloat(name, (float) typed.getDouble(1)); break;
                        case "D": bundle.putDouble(name, typed.getDouble(1)); break;
                        default: bundle.putString(name, typed.getString(1)); break;
                    }
                }
                cache.put(id, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cache;
    }

    public void saveCache(SharedPreferences prefs, String key, Map<String, Bundle> cache) {
        JSONObject all = new JSONObject();
        try {
            for (Map.Entry<String, Bundle> entry : cache.entrySet()) {
                JSONObject values = new JSONObject();
                Bundle bundle = entry.getValue();
                for (String name : bundle.keySet()) {
                    Object value = bundle.get(name);
                    String type = value instanceof Integer ? "I" : value instanceof Long ? "J"
                            : value instanceof Boolean ? "Z" : value instanceof Float ? "F"
                            : value instanceof Double ? "D" : value instanceof String ? "S" : null;
                    if (type != null) {
                        values.put(name, new JSONArray().put(type).put(value));
                    }
                }
                all.put(entry.getKey(), values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().putString(key, all.toString()).commit();
    }
}
