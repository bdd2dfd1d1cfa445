/*
 * Tracks cloud-phone reboots per user phone id and reports their progress to the host as
 * reboot_progress JSON messages. onRebootResult starts tracking after a successful reboot request:
 * it stores a READY entry and queues a CHECK_REBOOT message for a dedicated handler thread.
 * checkReboot then repeats every 5 seconds, probing the device through connectDevices until one of
 * three things happens: a pending permission appears (FINISH), five minutes pass (FAILURE) or no
 * IP is stored (NONE). sendProgress posts each state and writes it into a map of Bundles keyed by
 * id. That map is saved to SharedPreferences, so init can resume checks after a restart. Without
 * init no handler exists, so a reboot result stores its entry but schedules no check.
 */
package com.zallevan.client.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.SpUtils;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.impl.cache.CacheStore;

public final class RebootHelper implements Handler.Callback {
    /**
     * ensureHandler creates the thread and the handler together, and destroy drops both. Every
     * CHECK_REBOOT message runs on this thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    // 最后重启状态
    private Map<String,Bundle> rebootCache;

    /**
     * Preferences file named after the package plus "_reboot", opened by init. The reboot map is
     * loaded from it and saved to it under prefName.
     */
    private SharedPreferences prefs;
    private String prefName ="rebootCfg" ;
    /**
                     利用静态内部类实现单例模式
     */
    private static class SingletonHolder {
        private static final RebootHelper instance = new RebootHelper();
    }
    public static RebootHelper getInstance() {
        return SingletonHolder.instance;
    }
    private RebootHelper() {
    }

    /**
     * Creates the thread only when no handler exists. After destroy nulls the handler, the next
     * init starts a fresh thread.
     */
    private void ensureHandler(){
        if (handler == null){
            handlerThread = new HandlerThread("RebootHelper");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);

        }
    }

    /**
     * Runs once per init, on the caller's thread. With saved entries, each id still in READY,
     * FAILURE or REBOOTING gets its timer reset to now and is checked at once, so the five-minute
     * limit restarts after an app restart. Ids without a stored IP are skipped. With no saved
     * entries, every stored user phone that has no pending permission is probed once with an empty
     * token.
     */
    private void onInitCheck(){

        LogFacade.logInfo(TAG_REBOOT, "onInitCheck ");

        if (rebootCache != null && rebootCache.size()>0){
            LogFacade.logInfo(TAG_REBOOT, "onInitCheck size "+rebootCache.size());

            for (Map.Entry<String, Bundle> entry : rebootCache.entrySet()){
                String userPhoneId  = entry.getKey();
                Bundle buf = entry.getValue();
                if (buf!= null){
                    int lastStatus = buf.getInt("status", Integer.MIN_VALUE);
                    LogFacade.logInfo(TAG_REBOOT, "onInitCheck lastStatus "+lastStatus);
                    // 准备重启、重启中、重启失败状态才需继续检测
                    if (lastStatus == RebootState.READY.status
                            || lastStatus == RebootState.FAILURE.status
                            || lastStatus == RebootState.REBOOTING.status) {

                        String ip = SpUtils.getIP(userPhoneId);
                        if (!TextUtils.isEmpty(ip)){
                            buf.putLong("maxTrialTime",System.currentTimeMillis());
                            checkReboot(userPhoneId);
                        }else{
                            LogFacade.logInfo(TAG_REBOOT, " Not found the userPhone ip ");
                        }
                    }
                }
            }

        }else{
            Map<String, String> infoMap = SpUtils.getUserPhoneInfoMap();
            if (infoMap != null && infoMap.size() >0){
                for (Map.Entry<String, String> entry : infoMap.entrySet()){
                    // The map's values, not its keys, are used as user phone ids, and empty ones
                    // are skipped.
                    String userPhoneId = entry.getValue();

                    if (TextUtils.isEmpty(userPhoneId))continue;

                    try {
                        if (!CloudAppClientInternal.hasPendingPermission(userPhoneId)){
                            detectConnectWs(userPhoneId ,"");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }



    /**
     * A null context is ignored, which leaves the helper without a handler or preferences.
     */
    public void init(Context context){
        if (context == null)return;
        LogFacade.logInfo(TAG_REBOOT, "------ init ----");
        ensureHandler();

        // 初始化  检测重启状态
        prefs = context.getSharedPreferences(context.getPackageName()+"_reboot", 0);
        // The saved map replaces whatever was in memory before the startup check reads it.
        rebootCache = CacheStore.getInstance().loadCache(prefs, prefName);

        onInitCheck();
    }


    /**
     * Clears the in-memory map but not the saved copy, cancels pending checks and quits the
     * thread. quitSafely, available from API 18, lets messages that are already due finish first.
     */
    public void destroy(){
        LogFacade.logInfo(TAG_REBOOT, "---- destroy --- ");
        if (rebootCache != null){
            rebootCache.clear();
            rebootCache = null;
        }

        if (handler != null){
            handler.removeMessages(CHECK_REBOOT);
            handler = null;
        }

        if (handlerThread != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
    }



    /**
     * Returns true only while the stored status is READY or REBOOTING. FAILURE, FINISH, NONE, an
     * unknown id, an empty id or an unloaded map all give false.
     */
    public boolean isDeviceRebooting(String userPhoneId2){
        try {
            if (!TextUtils.isEmpty(userPhoneId2)){
                if (rebootCache == null ){
                    return false;
                }

                Bundle buf = rebootCache.get(userPhoneId2);
                if (buf != null){

                    int lastStatus = buf.getInt("status", Integer.MIN_VALUE);
                    LogFacade.logInfo(TAG_REBOOT, "isDeviceRebooting status "+lastStatus);
                    // 准备重启中、重启中状态才有效
                    if (lastStatus == RebootState.READY.status
                            || lastStatus == RebootState.REBOOTING.status) {
                        LogFacade.logInfo(TAG_REBOOT, "isDeviceRebooting return  ");

                        return true;
                    }
                }


            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Message code for the delayed per-device check. Its obj is the user phone id.
     */
    private static final int CHECK_REBOOT = 5001;

    /**
     *  重启状态
     */
    public enum RebootState{
        /**
         * These int status values are what each Bundle stores and what the status field of a
         * progress message carries.
         */
        READY(-1),
        REBOOTING(0),
        FINISH(1),
        FAILURE(2),
        NONE(3);

        private int status;
        RebootState(int status){
            this.status = status;
        }
    }

    private static final String TAG_REBOOT = "RebootHelper";

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == CHECK_REBOOT) {
            LogFacade.logInfo(TAG_REBOOT, "CHECK_REBOOT doing ...... ");
            checkReboot(msg.obj);

        }
        // Always returns false, and message codes other than CHECK_REBOOT are ignored.
        return false;
    }

    /**
     * One polling step for a user phone id, returning true while tracking continues or when it
     * finishes. Each ending first reports its status through sendProgress and then drops the
     * entry. Only the REBOOTING path queues another check, so polling stops at the first final
     * state. Any exception ends this chain of checks with false and no further check.
     */
    private boolean checkReboot(Object obj) {

        if (rebootCache == null || rebootCache.size() == 0) {
            return false;
        }
        if (obj == null) {
            return false;
        }
        try {
            String userPhoneId = (String) obj;
            Bundle cacheBundle = rebootCache.get(userPhoneId);
            LogFacade.logInfo(TAG_REBOOT, "doCheckReboot --- " + cacheBundle.toString());
            // Elapsed time is measured from maxTrialTime, which is set when the entry is built or
            // reset at startup.
            long trialTime = cacheBundle.getLong("maxTrialTime", 0);
            long spentTime = System.currentTimeMillis() - trialTime;

            LogFacade.logInfo(TAG_REBOOT, "doCheckReboot spentTime " + spentTime);

            String ip = SpUtils.getIP(userPhoneId);
            if (TextUtils.isEmpty(ip)) {
                sendProgress(userPhoneId, RebootState.NONE.status, spentTime);
                releaseEntry(userPhoneId);
                return false;
            }


            // The timeout is checked before the permission test, so a device that only answers
            // after five minutes still ends as FAILURE. For example, a start of 1,000,000 ms and a
            // now of 1,301,000 ms give 301,000 ms, which is above the 300,000 ms limit.
            if (spentTime > (5 * 60 * 1000)) {
                LogFacade.logInfo(TAG_REBOOT, "reboot timeout return failure ");
                sendProgress(userPhoneId, RebootState.FAILURE.status, spentTime);
                releaseEntry(userPhoneId);

                return false;
            }

            if (CloudAppClientInternal.hasPendingPermission(userPhoneId)) {
                sendProgress(userPhoneId, RebootState.FINISH.status, spentTime);
                releaseEntry(userPhoneId);
                return true;
            }

            // While the device is still rebooting, each pass reports REBOOTING. It then probes the
            // device again with the token saved from the request's accessToken and queues itself
            // for 5 seconds later. From the second pass on, updateCache skips rewriting the
            // unchanged status.
            sendProgress(userPhoneId, RebootState.REBOOTING.status, spentTime);

            String accessToken = cacheBundle.getString("token");

            detectConnectWs(userPhoneId,accessToken);

            Message msg = handler.obtainMessage(CHECK_REBOOT);
            msg.obj = userPhoneId;
            // 隔5秒钟检测一次
            handler.sendMessageDelayed(msg, 1000L * 5);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds a connect request for one device and sends it through connectDevices with a 60-second
     * timeout. The request holds userId, token, compressRatio 1 and quality 100, plus a one-entry
     * devices array. That entry has a screenshot path named after the id and the stored IP, port
     * and box id.
     */
    private final void detectConnectWs(String userPhoneId,String token) throws JSONException {

        LogFacade.logInfo(TAG_REBOOT, "detectConnectWs " + userPhoneId);

        String screenshotPath = null;


        // The screenshot folder is taken from the app's external Documents directory, and only
        // when a context exists and the API level is at least 19.
        if (AppContext.getContext() != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            screenshotPath = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/screenshots";
        }

        String accessToken = token;


        JSONObject params = new JSONObject();

        params.put("userId", userPhoneId);
        params.put("token", accessToken);

        int compressRatio = 1;
        int quality = 100;

        params.put("compressRatio", compressRatio);
        params.put("quality", quality);


        JSONArray devices = new JSONArray();

        JSONObject device = new JSONObject();
        device.put("userPhoneId", userPhoneId);
        device.put("screenshotPath", screenshotPath + "/" + userPhoneId + ".png");
        device.put("address", SpUtils.getIP(userPhoneId));
        device.put("aport", SpUtils.getPort(userPhoneId));
        device.put("deviceId", SpUtils.getBoxId(userPhoneId));

        devices.put(device);
        params.put("devices", devices);

        int timeoutSec = 60;

        CloudAppClient.connectDevices(params, timeoutSec);
    }

    /**
     * Called when a launch completes. If the launched id is being tracked, it reports FINISH with
     * the time elapsed since maxTrialTime, and through updateCache that also removes the entry.
     * Untracked or empty ids are ignored.
     */
    public void onLaunchResult(Bundle extras){
        if (extras == null)return;
        String userPhoneId = extras.getString("userPhoneId");

        LogFacade.logInfo(TAG_REBOOT, " onLaunchResult BEGIN  "+userPhoneId);
        if ( TextUtils.isEmpty(userPhoneId) ){
            return;
        }
        /**
         *  是重启完成回调， 一般重启完成，就把值消费掉即可
         */
        if (rebootCache != null && rebootCache.containsKey(userPhoneId)){
            // Stays 0 if reading the entry fails, so FINISH is still sent, with a costTime of 0.
            long spentTime = 0L;
            try {

                Bundle cacheBundle = rebootCache.get(userPhoneId);
                LogFacade.logInfo(TAG_REBOOT, "onLaunchResult --- " + cacheBundle.toString());
                long trialTime = cacheBundle.getLong("maxTrialTime", 0);
                spentTime = System.currentTimeMillis() - trialTime;
                LogFacade.logInfo(TAG_REBOOT, "onLaunchResult FINISH spentTime " + spentTime);
            }catch (Exception e){
                e.printStackTrace();
            }
            sendProgress(userPhoneId,RebootState.FINISH.status,spentTime);

        }
    }


    /**
     * Starts tracking only when the response JSON has code "1" together with the exact message
     * text compared below. Any other reply, an empty response or unparsable JSON leaves the state
     * unchanged.
     */
    public void onRebootResult(final Bundle extras, String response) {

        LogFacade.logInfo(TAG_REBOOT, "onRebootResult " + response);
        if (TextUtils.isEmpty(response))return;
        try {
            JSONObject jsonObj = new JSONObject(response);
            String code = jsonObj.optString("code");
            String msg = jsonObj.optString("message");
            if ("1".equals(code) && "成功".equals(msg)){
                LogFacade.logInfo(TAG_REBOOT, " start to detect ... ");
                // 发送进入重启中状态
                if (rebootCache ==null){
                    rebootCache = new HashMap<>();
                }
                String key = extras.getString("userPhoneId");

                // The current connection to the device is dropped before tracking begins.
                CloudPhoneMsgHandler.getInstance().disconnectDevice(key);

                // A new READY entry replaces any earlier one for this id and restarts the
                // five-minute clock. READY is reported with costTime 0. The first check runs 30
                // seconds later, and the ones after it every 5 seconds.
                rebootCache.put(key,buildEntry(extras,null, RebootState.READY.status));
                sendProgress(key,RebootState.READY.status,0);
                if (handler != null) {
                    Message msg2 = handler.obtainMessage(CHECK_REBOOT);
                    msg2.obj = key;
                    handler.sendMessageDelayed(msg2, 30*1000L);
                }



            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the source's accessToken under "token", along with the id, the current time as
     * maxTrialTime and the status, creating a Bundle when des is null. With a null srcBundle,
     * nothing is written.
     */
    private Bundle buildEntry(Bundle srcBundle, Bundle des, int status) {
        if (des == null ){
            des = new Bundle();
        }
        if (srcBundle != null){
            des.putString("token",srcBundle.getString("accessToken") );
            des.putString("userPhoneId",srcBundle.getString("userPhoneId") );
            des.putLong("maxTrialTime",System.currentTimeMillis());
            des.putInt("status",status);
        }

        return des;
    }

    /**
     * Writes a status into the id's entry and saves the whole map. Ids that have no entry are
     * ignored.
     */
    private void updateCache(String userPhoneId ,int status){
        Bundle bundle = rebootCache.get(userPhoneId);

        if (bundle == null)return;

        int lastStatus = bundle.getInt("status", Integer.MAX_VALUE);
        LogFacade.logInfo(TAG_REBOOT, "lastStatus "+lastStatus);
        // A repeat of the same status is skipped, except READY, which is always rewritten. A
        // missing status reads as MAX_VALUE and never counts as a repeat.
        if (status == lastStatus
                && lastStatus != RebootState.READY.status
                && lastStatus != Integer.MAX_VALUE){
            LogFacade.logInfo(TAG_REBOOT, "same the status ...");
            return;
        }

        // FINISH removes the entry from the map before the save, so the saved map no longer holds
        // it. The status is then written only into the removed Bundle.
        if (status == RebootState.FINISH.status){
            releaseEntry(userPhoneId);
        }

        LogFacade.logInfo(TAG_REBOOT, "updateCache writeToCache ..."+status);

        bundle.putInt("status",status);
        CacheStore.getInstance().saveCache(prefs, prefName, rebootCache);

    }

    /**
     * Removes one id. Once no ids remain, all queued CHECK_REBOOT messages are cancelled.
     */
    private void releaseEntry(String userPhoneId) {
        LogFacade.logInfo(TAG_REBOOT, "---- release entry --- ");
        if (!TextUtils.isEmpty(userPhoneId) && rebootCache.size()>0 && rebootCache.containsKey(userPhoneId)){
            rebootCache.remove(userPhoneId);
        }
        LogFacade.logInfo(TAG_REBOOT, " device size "+rebootCache.size());
        if (rebootCache.size() == 0){
            LogFacade.logInfo(TAG_REBOOT, "---- removeMessages --- ");

            if (handler != null){
                handler.removeMessages(CHECK_REBOOT);
            }
        }
    }

    /**
     * Posts a reboot_progress JSON to the host with the status, the id, a status text, a timestamp
     * and costTime in whole seconds (12,345 ms gives 12). It then records the status with
     * updateCache, so each report also updates and saves the map.
     */
    private void sendProgress(String key, int status, long spentTime) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("action", "reboot_progress");

            jsonObj.putOpt("status", status);
            jsonObj.putOpt("userPhoneId", key);
            // Any status not listed, REBOOTING included, gets the rebooting text.
            if (status == RebootState.READY.status){
                jsonObj.putOpt("message", "准备重启");
            }else if(status == RebootState.FINISH.status){
                jsonObj.putOpt("message", "重启完成");
            }else if(status == RebootState.FAILURE.status){
                jsonObj.putOpt("message", "重启失败");
            }else if(status == RebootState.NONE.status){
                jsonObj.putOpt("message", "您未启动过云机，暂无法获取云机状态！");
            }else{
                jsonObj.putOpt("message", "重启中");
            }
            jsonObj.putOpt("timestamp", System.currentTimeMillis());

            // 毫秒 换算为秒
            jsonObj.putOpt("costTime", spentTime / 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogFacade.logInfo(TAG_REBOOT, " callback " + jsonObj.toString());

        CloudAppClientInternal.postMessageText( jsonObj.toString());

        updateCache(key, status);
    }


}
