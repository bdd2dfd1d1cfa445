package com.xh.libcommon.tools;

import org.json.JSONObject;

import java.util.Map;

/**
 * 自有账号SDK配置
 * assets/xh_sdk_config.json: XH_PID, XH_GID, XH_GAME_KEY, XH_MID, XH_P_MID, XH_BASE_URL
 * (read and flattened the same way as ChannelConfig).
 */
public class XHSDKConfig {

    public static String SDK_VERSION = "1.0.5";

    private static String XH_PID = "", XH_GID = "", XH_GAME_KEY = "", XH_MID = "", XH_P_MID = "", XH_BASE_URL = "";

    /**
     * 加载
     * assets/xh_sdk_config.json
     */
    public static void loadConfig() {
        String json = ChannelConfig.readFileToString("xh_sdk_config.json");
        try {
            Map<String, String> map = ChannelConfig.jsonToMap(new JSONObject(json));
            XH_PID = map.get("XH_PID");
            XH_GID = map.get("XH_GID");
            XH_GAME_KEY = map.get("XH_GAME_KEY");
            XH_MID = map.get("XH_MID");
            XH_P_MID = map.get("XH_P_MID");
            XH_BASE_URL = map.get("XH_BASE_URL");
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

    /** Base address of the SDK server (ApiService.init). */
    public static String getXhBaseUrl() {
        return XH_BASE_URL;
    }
}
