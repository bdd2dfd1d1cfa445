/*
 * Keeps an in-memory map from an "ip;port;boxId" address to a user phone id and mirrors it as a
 * JSON array of address and userPhoneId objects in the app's SharedPreferences. init must run
 * first: it caches the preferences, drops data stored under the older key, loads the current key
 * and then starts the SDK. Without init, prefs is null and saves are skipped. addUserPhoneInfo and
 * exit write the map back, while the lookups scan values linearly and split the matching key on
 * ';'. Stored data with an address of fewer than three parts is treated as old and wiped on load.
 */
package com.zallevan.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylara.utils.LogFacade;
import com.cylara.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import player.sdk.core.support.CacheCleaner;
import player.sdk.core.support.SdkInitializer;

public final class SpUtils {
    private static String oldCacheKey = "user_phone_info";//老版本数据key
    private static String cacheKey = "user_phone_info_v1";//新版本数据key(增加box id)

    private static SharedPreferences prefs;

    /**
     * Keyed by address, so one address maps to exactly one user. A user id can still appear under
     * several keys after a load; lookups then return whichever entry the HashMap yields first.
     */
    private static Map<String,String> userPhoneInfoMap = new HashMap<>();//存储用户手机、云手机信息

    private static void printUserPhoneInfo(){
        for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {
            LogFacade.logInfo("spUtils","print  key "+entry.getKey()+", value "+entry.getValue());
        }
    }

    public static void addUserPhoneInfo(String userPhoneId, String ip, int port, String boxId){
        if (!TextUtils.isEmpty(userPhoneId) && !TextUtils.isEmpty(ip) && port != 0){
            if (isExistUserId(userPhoneId)){
                String key = getAddressByUserId(userPhoneId);
                if (!TextUtils.isEmpty(key)){
                    userPhoneInfoMap.remove(key);
                }
            }
            String ipPort = ip + ";" + port + ";" + boxId;
            userPhoneInfoMap.put(ipPort,userPhoneId);
            saveLocalData();
            printUserPhoneInfo();
        }
    }

    /**
     * 从本地获取数据
     */
    private static boolean loadLocalData(String jsonString) {
        if (TextUtils.isEmpty(jsonString)){
            return false;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            boolean isOldVersionData = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    String address = jsonObject.optString("address");
                    String userPhoneId = jsonObject.optString("userPhoneId");
                    if (!TextUtils.isEmpty(address)) {
                        int len = address.split(";", -1).length;
                        LogFacade.logInfo("spUtils", "srcIpPort len " + len);
                        if (len < 3) {
                            isOldVersionData = true;
                            break;
                        }
                    }
                    // An entry with an empty address skips the length check and is still stored
                    // under the empty key; saveLocalData leaves it out later.
                    userPhoneInfoMap.put(address,userPhoneId);
                }
            }
            LogFacade.logInfo("spUtils", "readLocalData isOldVersionData " + isOldVersionData);
            if (isOldVersionData){//因为是老版本，所以认为存储的数据有问题，需要删除存储数据
                // Stops at the first short address, then clears both the stored array and the map,
                // including entries added before that address.
                clearUserPhoneCache();
            }
            return false;
        }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
    }

    private static SharedPreferences obtainPrefs(Context activity) {
        try{
            if (prefs == null) {
                // Only the first Context is used; later calls return the cached instance. The
                // preferences file is named after the package and is private to the app.
                prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return prefs;
    }

    public static void clearUserPhoneCache(){//清除用户手机跟云手机的信息
        getUserPhoneInfoMap().clear();
        if (prefs != null) {
            // Writes an empty string instead of removing the key; init treats an empty value as
            // having no data.
            prefs.edit().putString(cacheKey,"").commit();
        }
        LogFacade.logInfo("spUtils","clearUserPhoneCache");
    }

    public static String decodeString(byte[] bytes) {
        return StringUtils.scramble(bytes);
    }

    public static void exit() {
        LogFacade.logInfo("spUtils"," exit");
        saveLocalData();
    }

    public static String getBoxId(String userPhoneId){
        Iterator<Map.Entry<String,String>> it = userPhoneInfoMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String,String> entry = it.next();
            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userPhoneId)){
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)){
                    return key.split(";", -1)[2];
                }
            }
        }
        return "";
    }

    public static String getIP(String userPhoneId){
        Iterator<Map.Entry<String,String>> it = userPhoneInfoMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String,String> entry = it.next();
            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userPhoneId)){
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)){
                    return key.split(";")[0];
                }
            }
        }
        return "";
    }

    public static String getPort(String userPhoneId){
        Iterator<Map.Entry<String,String>> it = userPhoneInfoMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String,String> entry = it.next();
            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userPhoneId)){
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)){
                    return key.split(";")[1];
                }
            }
        }
        return "";
    }

    public static Map<String, String> getUserPhoneInfoMap() {
        return userPhoneInfoMap;
    }

    public static void init(Context activity) {
        userPhoneInfoMap.clear();
        prefs = obtainPrefs(activity);

        try{
            // Data under the old key triggers CacheCleaner.clearOldData, and the old key is then
            // removed so later starts skip this branch.
            if(!TextUtils.isEmpty(prefs.getString(oldCacheKey,""))) {
                LogFacade.logInfo("spUtils", " It is old version data ");
                CacheCleaner.getInstance().clearOldData();
                LogFacade.logInfo("spUtils", " del KEY_SP_NAME_OLD ");
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(oldCacheKey);
                editor.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // This read is not guarded, so init needs a Context that can supply SharedPreferences.
        String jsonString = prefs.getString(cacheKey,"");
        LogFacade.logInfo("spUtils", "init "+jsonString);
        if (!TextUtils.isEmpty(jsonString)){
            try {
                loadLocalData(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        printUserPhoneInfo();
        LogFacade.logInfo("spUtils","init end ");
        // Runs after the map is loaded, even when there was nothing to load.
        SdkInitializer.getInstance().initialize(activity);
    }

    public static boolean isExistIpPort(String ipPort){
        return userPhoneInfoMap.containsKey(ipPort);
    }

    public static boolean isExistUserId(String userPhoneId){
        Iterator<Map.Entry<String,String>> it = userPhoneInfoMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String,String> entry = it.next();
            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userPhoneId)){
                return true;
            }
        }
        return false;
    }

    private static String getAddressByUserId(String userPhoneId){
        if (TextUtils.isEmpty(userPhoneId)){
            return "";
        }
        Iterator<Map.Entry<String,String>> it = userPhoneInfoMap.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String,String> entry = it.next();
            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userPhoneId)){
                return entry.getKey();
            }
        }
        return "";
    }

    private static void saveLocalData() {
        // An empty map writes nothing, so clearing the map through getUserPhoneInfoMap leaves the
        // last saved array in prefs; clearUserPhoneCache writes "" itself.
        if (userPhoneInfoMap.size()>0) {
            JSONArray jsonArray = new JSONArray();
            Iterator<Map.Entry<String,String>> it = userPhoneInfoMap.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    Map.Entry<String,String> entry = it.next();
                    String address = entry.getKey();
                    String userPhoneId = entry.getValue();
                    if (TextUtils.isEmpty(address) || TextUtils.isEmpty(userPhoneId)){
                        continue;
                    }
                    jsonObject.put("address",address);
                    jsonObject.put("userPhoneId",userPhoneId);
                    jsonArray.put(jsonObject);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            LogFacade.logInfo("spUtils","saveToSpData  jsonArray  "+jsonArray.toString());
            if (prefs != null && !TextUtils.isEmpty(jsonArray.toString())) {
                // commit writes synchronously, so the caller waits for the disk write.
                prefs.edit().putString(cacheKey,jsonArray.toString()).commit();
            }
        }
    }
}
