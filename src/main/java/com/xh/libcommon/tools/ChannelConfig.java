/*
 * Loads channel parameters from the xh_channel_config.json asset into static fields served by
 * getters. loadConfig reads the asset as one string, flattens the parsed JSON into a single map
 * with jsonToMap, and copies six keys into the fields. Before loadConfig runs, the getters return
 * empty strings; afterwards, a key absent from the file reads as null.
 */
package com.xh.libcommon.tools;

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
 * 默认渠道配置处理
 */
public class ChannelConfig {

    public static String SDK_VERSION = "1.0.5";

    /**
     * A failed parse leaves these at their previous values.
     */
    private static String XH_PID = "", XH_GID = "", XH_GAME_KEY = "", XH_MID = "", XH_P_MID = "", XH_BASE_URL = "";


    /**
     * 加载
     * assets/xh_channel_config.json
     */
    public static void loadConfig() {
        String json = readFileToString("xh_channel_config.json");
        try {
            // An unreadable asset gives text that JSONObject rejects; the catch below absorbs the
            // exception.
            JSONObject jsonObject = new JSONObject(json);
            Map<String, String> xmlChnnelMap = jsonToMap(jsonObject);
            XH_PID = xmlChnnelMap.get("XH_PID");
            XH_GID = xmlChnnelMap.get("XH_GID");
            XH_GAME_KEY = xmlChnnelMap.get("XH_GAME_KEY");
            XH_MID = xmlChnnelMap.get("XH_MID");
            XH_P_MID = xmlChnnelMap.get("XH_P_MID");
            XH_BASE_URL = xmlChnnelMap.get("XH_BASE_URL");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("XH SDK 参数获取失败！！！");
        }

    }


    public static String getXhPid() {
        return XH_PID;
    }

    public static String getXhGid() {
        return XH_GID;
    }

    public static String getXhGameKey() {
        return XH_GAME_KEY;
    }

    public static String getXhMid() {
        return XH_MID;
    }

    public static String getXhPMid() {
        return XH_P_MID;
    }

    /** Base address of the SDK server the channel plugin talks to (ApiService.init). */
    public static String getXhBaseUrl() {
        return XH_BASE_URL;
    }


    /**
     * Reads the asset as UTF-8 with its lines joined without separators; on any exception it
     * returns what was read so far, which is empty if the asset could not be opened.
     */
    static String readFileToString(String fileName) {
        String res = "";
        try {
            InputStream is = AppGlobals.getApplication().getAssets().open(fileName);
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
     * Flattens nested objects and arrays of objects into one map and drops their container keys;
     * other non-string values go through String.valueOf, so 3 becomes "3" and a JSON null becomes
     * "null". Example: {"XH_PID":"7","ext":{"XH_GID":"9"}} gives {XH_PID=7, XH_GID=9}; a key seen
     * at two levels keeps the value visited last.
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
                        // A non-object element throws here; the catch below skips the rest of the
                        // array and keeps the elements already merged.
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
     * Returns map itself, changed in place, or a new HashMap when map is null.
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
