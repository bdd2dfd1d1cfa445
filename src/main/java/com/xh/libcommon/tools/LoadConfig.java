/*
 * Loads plugin settings from the xh_plugin_config.json asset into two static fields exposed by
 * getters. loadConfig reads the asset, flattens the JSON with jsonToMap and takes the
 * XH_SDK_PLUGIN and XH_STA_GLOBAL_STATISTIC keys. Absent keys leave the fields null, and a parse
 * failure leaves them unchanged. Assets are opened through the Context given to setContext when
 * one is set, otherwise through the application from AppGlobals, so setContext must come before
 * loadConfig to take effect.
 */
package com.xh.libcommon.tools;

import android.content.Context;

import com.xh.libcommon.global.AppGlobals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件配置处理
 */
public class LoadConfig {

    /**
     * Optional; when null, readFileToString falls back to the application from AppGlobals.
     */
    public static Context context;

    /**
     * Empty until loadConfig runs.
     */
    public static String xh_sdk_plugin = "", xh_sta_global_statistic = "";


    /**
     * 加载
     * assets/xh_plugin_config.json
     */
    public static void loadConfig() {
        String json = readFileToString("xh_plugin_config.json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            Map<String, String> xmlChnnelMap = jsonToMap(jsonObject);
            xh_sdk_plugin = xmlChnnelMap.get("XH_SDK_PLUGIN");
            xh_sta_global_statistic = xmlChnnelMap.get("XH_STA_GLOBAL_STATISTIC");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void setContext(Context context) {
        LoadConfig.context = context;
    }

    public static String getXh_sdk_plugin() {
        return xh_sdk_plugin;
    }

    public static String getXh_sta_global_statistic() {
        return xh_sta_global_statistic;
    }

    /**
     * Concatenates the asset's UTF-8 lines without separators; on any exception it returns the
     * text read so far.
     */
    static String readFileToString(String fileName) {
        String res = "";
        try {
            InputStream is = null;
            if (context != null) {
                is = context.getAssets().open(fileName);
            } else {
                is = AppGlobals.getApplication().getAssets().open(fileName);
            }


            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = br.readLine();
            while (line != null) {
                res += line;
                line = br.readLine();
            }
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        res.replace("/n", "").replace(" ", "").replace("/t", "");
        return res;
    }


    /**
     * Merges the keys of nested objects and of objects inside arrays into the same flat map and
     * drops the container keys; other non-string values are stored through String.valueOf, so true
     * becomes "true". Example: {"XH_SDK_PLUGIN":"a.B","x":[{"XH_STA_GLOBAL_STATISTIC":"c.D"}]}
     * yields both plugin keys at top level.
     */
    public static Map<String, String> jsonToMap(JSONObject object) {
        // raw map: non-string values are stored as their string form
        Map map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object valueObject = object.get(key);
                if (valueObject instanceof String) {
                    map.put(key, (String) valueObject);
                } else if (valueObject instanceof JSONObject) {
                    JSONObject value = (JSONObject) valueObject;
                    if (value.keys().hasNext()) {
                        map = setMap(jsonToMap(value), map);
                    }
                } else if (valueObject instanceof JSONArray) {
                    JSONArray array = (JSONArray) valueObject;
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object array element throws JSONException; the rest of that array
                        // is skipped, and earlier elements stay merged.
                        JSONObject value = array.getJSONObject(i);
                        if (value.keys().hasNext()) {
                            map = setMap(jsonToMap(value), map);
                        }
                    }
                } else {
                    map.put(key, String.valueOf(valueObject));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    /**
     * Writes object's entries into map in place, overwriting duplicates, and returns it; only a
     * null map is replaced by a new HashMap.
     */
    public static Map<String, String> setMap(Map<String, String> object, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        for (String key : object.keySet()) {
            map.put(key, object.get(key));
        }
        return map;
    }

}
