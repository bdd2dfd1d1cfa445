/*
 * Suppresses repeated screenshot requests per game id by remembering when each was last requested.
 * isDoubleRepeat both checks and records, so every call for a known game updates its stored time.
 * setIntervalMs sets the window, and clear forgets all games.
 */
package com.sq.sdk.zennorio.callback;

import android.text.TextUtils;

import com.sq.sdk.zennorio.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 截图 重复多次点击检查
 */
public class ScreenshotHistory
{
    private static final String TAG="ScreenshotHistory";

    private static Map<String, Long> cbScreenshotHistory = new HashMap<>();

    /**
     * Stays 0 until setIntervalMs is called; until then only a negative elapsed time would count
     * as a repeat.
     */
    private static long INTERVAL_MS=0;


    private static void add(String gameId){
        if(TextUtils.isEmpty(gameId)){
            return;
        }
        //已存在则不再添加
        if(cbScreenshotHistory.containsKey(gameId)){
            return;
        }
        cbScreenshotHistory.put(gameId,System.currentTimeMillis());
    }

    /**
     * 是否在间隔时间的二分之一内重复点击,是返回true,否则返回false
     * @param gameId
     * @return
     */
    public static boolean isDoubleRepeat(String gameId){

        if(cbScreenshotHistory.size()>0 && cbScreenshotHistory.containsKey(gameId)){
            Long start=cbScreenshotHistory.get(gameId);
            long ms=System.currentTimeMillis()-start;
            Log.i(TAG,"isDoubleRepeat ms "+ms+", intervalMs "+INTERVAL_MS);
            /**
             * 在设定时间的二分之一内，认为是多次重复点击
             */
            if(ms<INTERVAL_MS/2){
                Log.i(TAG,"isDoubleRepeat < return true ");
                /**
                 * 重置时间
                 */
                cbScreenshotHistory.put(gameId,System.currentTimeMillis());
                return true;
            }
            cbScreenshotHistory.put(gameId,System.currentTimeMillis());
        }else{
            // The first call for a game only records the time and is never a repeat.
            add(gameId);
        }

        return false;

    }

    public static void clear(){
        cbScreenshotHistory.clear();
    }

    /**
     * 设置时间间隔
     * @param intervalMs 秒
     */
    public static void setIntervalMs(int intervalMs){
        INTERVAL_MS= intervalMs*1000;
    }


}
