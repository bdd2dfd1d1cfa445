/*
 * Keeps a per-user record of how many RTSA errors led to a switch to box streaming and when, and
 * uses it to choose the player type. handleRtsaError takes the retry count from RetryHelper and
 * stores it with a change time. It returns 6660 to switch once the count exceeds maxRetryCount,
 * and 6670 otherwise. At launch, checkOnLaunch removes a record older than maxTimeOutMs and picks
 * RTSA, while a record still inside the window picks ACS. Records live in a static map that init
 * loads from a private SharedPreferences file; each write or removal saves the map back through
 * CacheStore.
 */
package com.zallevan.client.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import ixdevia.launcher.PlayerLauncher;
import sdk.core.impl.cache.CacheStore;
import cloud.app.core.util.LaunchInfoUpdater;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.trace.Rtsa2StreamTracer;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.LogFacade;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Rtsa2StreamHelper {
    /**
     * Time in milliseconds that a switch stays in force; 1800000 is 30 minutes, and setConfig
     * replaces it with minutes times 60000.
     */
    private int maxTimeOutMs = 1800000;
    /**
     * Keyed by userPhoneId, or by userId when that is empty. Each Bundle holds an int "count" and
     * a string "changeTime" in epoch milliseconds, where "0" means no switch was made.
     */
    private static Map<String, Bundle> cache;
    private static SharedPreferences prefs;
    private  boolean  enabled = true;
    /**
     * A switch needs a count strictly above this value, so with the default of 1 a count of 2 is
     * the first to switch.
     */
    private int maxRetryCount = 1;




    /**
     * Chooses the player type for this launch from the stored record. Any exception, such as a
     * non-numeric changeTime, is caught and printed, and the type is left as it was.
     */
    public void checkOnLaunch(Bundle bundle) {
        try {
            LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream entry  "+ bundle.toString());

            if(!enabled){
                Rtsa2StreamTracer.getInstance().uploadRtsaTrace(bundle,"未启用 Rtsa2Stream 切换功能 ");
                LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream disable return ");

                return;
            }

            // userPhoneId is preferred and userId is used only when it is null or empty; with
            // neither, the method returns without a trace.
            String uid = bundle.getString("userPhoneId");
            if(TextUtils.isEmpty(uid)){
                uid = bundle.getString("userId");
            }
            LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream step0 "+ uid);

            // 无用户标识或未开启功能
            if(TextUtils.isEmpty(uid) || !enabled){
                LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream not to do sth ");

                return;
            }
            LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream step1 ");

            // An expired record is deleted here, so the else branch only sees records that are
            // still current or absent.
            boolean isOverTime = checkAndClearExpired(uid);
            LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream isOverTime "+ isOverTime);

            if(isOverTime) {
                LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream with rtsa "+ uid);
                // start with rtsa
                LaunchInfoUpdater.getInstance().update(bundle);
                CloudAppClient.setPlayerType(PlayerType.PLAYER_RTSA);
                Rtsa2StreamTracer.getInstance().uploadRtsaTrace(bundle ,"上一次rtsa2stream切换已超过30分钟, 重新切回rtsa");
                LogFacade.logInfo("Rtsa2StreamHelper" ,"setPlayerType PLAYER_RTSA ");
            }else {
                // Inside the window and over the limit, box streaming continues; for example,
                // count 2, limit 1, switched 10 minutes ago under the 30 minute default.
                boolean hasRetry = hasRetryRecord(uid);
                if(hasRetry) {
                    LogFacade.logInfo("Rtsa2StreamHelper" ,"onLaunchCheckRtsa2Stream with boxstream "+ uid);

                    CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
                    LogFacade.logInfo("Rtsa2StreamHelper" ,"setPlayerType PLAYER_ACS ");

                    Rtsa2StreamTracer.getInstance().uploadRtsaTrace(bundle ,"上一次rtsa2stream切换未超过30分钟, 继续走boxstream");
                }else {
                    // With no qualifying record, the default player type is left in place.
                    LogFacade.logInfo("Rtsa2StreamHelper" ,"setPlayerType use default is "+ CloudAppRequestManager.getPlayerType());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setConfig(boolean enabled, int maxRetryCount, int timeOutMinutes) {
        this.enabled = enabled;
        this.maxRetryCount = maxRetryCount;
        // For example, 10 minutes becomes 600000 ms. Stored records are judged against the new
        // values at the next check.
        this.maxTimeOutMs = timeOutMinutes * 1000 * 60;
        Rtsa2StreamTracer.getInstance().uploadRtsaTrace(null , String.format(" 设置参数值: "+this.enabled + this.maxRetryCount + this.maxTimeOutMs));
    }

    /**
     * Returns -1 when switching is disabled, the error is not an RTSA error, no user id exists or
     * anything throws. Otherwise it saves the record and returns 6660 to switch to box stream or
     * 6670 to retry on RTSA.
     */
    public int handleRtsaError(int code, AcsPlayer.AcsArgs acs) {
        try {

            if(!enabled){
                Rtsa2StreamTracer.getInstance().uploadRtsaTrace(PlayerLauncher.getInstance().getBundle2(),"未启用 Rtsa2Stream 切换功能 ");
                return -1;
            }
            boolean isRtsaError = isRtsaError(code, acs);
            if(isRtsaError){
                LogFacade.logInfo("Rtsa2StreamHelper" ,"onRtsaError begin ");
                Bundle bundle = PlayerLauncher.getInstance().getBundle2();
                LogFacade.logInfo("Rtsa2StreamHelper" , " onRtsaError " + bundle.toString());

                String uid = bundle.getString("userPhoneId");
                LogFacade.logInfo("Rtsa2StreamHelper" ,"userPhoneId "+ uid);

                if(TextUtils.isEmpty(uid)) {
                    uid  = bundle.getString("userId");
                    if(TextUtils.isEmpty(uid)) return -1;
                }

                Bundle data = null;
                if(cache != null && cache.size() > 0) data = cache.get(uid);

                if(data == null) {
                    LogFacade.logInfo("Rtsa2StreamHelper" ," first crate ");
                    data = new Bundle();
                }else {
                    int lastCount = data.getInt("count");
                    LogFacade.logInfo("Rtsa2StreamHelper" ," get last count "+ lastCount);
                }

                // The count comes from RetryHelper, not from the stored record, whose previous
                // count is only logged.
                int count = RetryHelper.getInstance().getRetryCount();

                LogFacade.logInfo("Rtsa2StreamHelper" ,"onRtsaError count "+count + ", getRetryCount = " +  RetryHelper.getInstance().getRetryCount());

                // With limit 1, a count of 2 stamps the current time and returns 6660, while a
                // count of 1 stores changeTime "0" and returns 6670.
                if(count > maxRetryCount) {
                    boolean isTransferring = RetryHelper.getInstance().isRetrying();
                    LogFacade.logInfo("Rtsa2StreamHelper" ,"onRtsaError isTransfering "+isTransferring);

                    data.putString("changeTime", "" +  System.currentTimeMillis());
                    data.putInt("count",count);
                    writeRecord(uid  , data);

                    LaunchInfoUpdater.getInstance().update(bundle);

                    RetryHelper.getInstance().updateLastRetryCode(6660);
                    LogFacade.logInfo("Rtsa2StreamHelper" ," onRtsaError notify ERR_CODE_RTSA2STREAM ");
                    Rtsa2StreamTracer.getInstance().uploadRtsaTrace(bundle ,String.format( "RtsaError 发生次数 (%s 次), 自动切换 BoxStream ", count +""));
                    return 6660; // rtsa  to boxstream
                } else {
                    data.putInt("count",count);
                    // With a changeTime of "0", the elapsed time equals the current epoch
                    // milliseconds, far beyond the window, so hasRetryRecord reports no switch for
                    // this record.
                    data.putString("changeTime", "0");
                    writeRecord(uid  , data);
                    Rtsa2StreamTracer.getInstance().uploadRtsaTrace(bundle ,String.format( "RtsaError (%s, %s) 发生次数 (%s 次)", code + "", acs.msg ,count +""));
                    LaunchInfoUpdater.getInstance().update(bundle);

                    LogFacade.logInfo("Rtsa2StreamHelper" ," onRtsaError notify ERR_CODE_RTSA_AUTO_RETRY ");

                    return 6670;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Scans the entries comparing keys with equals. Returns null when the map is not loaded, uid
     * is empty or no key matches.
     */
    private Bundle findRecord(String uid){
        if(cache != null && !TextUtils.isEmpty(uid)){
            Iterator<Map.Entry<String, Bundle>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, Bundle> entry = iterator.next();
                String key = entry.getKey();
                if(uid.equals(key))return entry.getValue();
            }
        }
        return null;
    }


    /**
     * A record is expired only when it is older than maxTimeOutMs and also over maxRetryCount.
     * With the defaults, a count of 2 stamped 40 minutes ago is removed and true is returned,
     * while a count of 1 returns false. A non-numeric changeTime throws NumberFormatException to
     * the caller.
     */
    private boolean checkAndClearExpired(String uid){
        if(!TextUtils.isEmpty(uid)) {
            Bundle record = findRecord(uid);
            if(record != null){
                int count = record.getInt("count");
                String changeTime = record.getString("changeTime");
                if(!TextUtils.isEmpty(changeTime)){
                    long entryTime = Long.parseLong(changeTime);
                    long leftTime = System.currentTimeMillis() - entryTime;
                    LogFacade.logInfo("Rtsa2StreamHelper" ,"check entryTime = "+ entryTime+  ", leftTime "+ leftTime+  ", MAX_TIME_OUT_IN_STREAM "+ maxTimeOutMs+ ", count = "+ count);
                    if(leftTime > maxTimeOutMs && count > maxRetryCount){ // 如果已超时，则切换回去
                        // 对于过期的数据清除
                        removeRecord(uid);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The map is saved only when the key was present, so removing an unknown uid writes nothing.
     */
    private void removeRecord(String uid) {
        if(cache != null && !TextUtils.isEmpty(uid) && cache.containsKey(uid)){
            cache.remove(uid);
            CacheStore.getInstance().saveCache(prefs ,"SpRtsa2Stream" ,cache);
        }
    }


    // 是否 rtsa 挤号切 boxstream 模式
    private boolean hasRetryRecord(String uid) {
        // True only for a positive count above maxRetryCount whose changeTime is less than
        // maxTimeOutMs ago. A missing count reads as -1 and fails the check.
        if(TextUtils.isEmpty(uid)) return false;
        if(cache == null || cache.size() == 0 ) return false;
        boolean hasTransferRecord = false;
        if(cache != null && cache.containsKey(uid)){
            Bundle record = cache.get(uid);
            if(record == null ) return false;
            int count = record.getInt("count", -1);
            String changeTime = record.getString("changeTime");
            if(!TextUtils.isEmpty(changeTime)) {
                long entryTime = Long.parseLong(changeTime);
                if(count > 0) {
                    long leftTime = System.currentTimeMillis() - entryTime;
                    LogFacade.logInfo("Rtsa2StreamHelper" ,"isHasRtsaErrTransferRecord leftTime "+ leftTime);
                    if(count > maxRetryCount && leftTime < maxTimeOutMs ) { // 计数超过上限，同时在超时时间之内
                        hasTransferRecord = true;
                    }
                }
            }
        }
        return hasTransferRecord;
    }


    /**
     * Creates the map on the first write if init loaded none, then saves the whole map rather than
     * just this entry.
     */
    private void writeRecord(String uid ,Bundle record){
        LogFacade.logInfo("Rtsa2StreamHelper" ,"writeDataToSp  userPhoneId "+ uid  + ", "+ record.toString());

        if(cache == null) cache = new ConcurrentHashMap<>();
        cache.put(uid ,record);
        CacheStore.getInstance().saveCache(prefs ,"SpRtsa2Stream" ,cache);
    }



    /**
     * Codes 6 and -998 count only when acs.msg contains "RTSA"; -989 counts regardless of the
     * message, and every other code does not.
     */
    private boolean isRtsaError(int code ,AcsPlayer.AcsArgs acs) {
        if(code == 6 || code == -998) {
            String msg = acs.msg;
            LogFacade.logInfo("Rtsa2StreamHelper" ,"args.msg  "+ msg);

            if(!TextUtils.isEmpty(msg) && msg.contains("RTSA")) return true;
        }else if(code == -989) {
            return true;
        }
        return false;

    }

    /**
     * Loads the map from a preferences file named after the package plus "_rtsa2stream". Until
     * this runs, cache and prefs stay null and lookups find nothing.
     */
    public void init(Context context)  {
        LogFacade.logInfo("Rtsa2StreamHelper" ,"---- init ------ ");
        try {
            String spName = context.getPackageName()+"_rtsa2stream";
            prefs = context.getSharedPreferences(spName ,Context.MODE_PRIVATE);
            cache = CacheStore.getInstance().loadCache(prefs ,"SpRtsa2Stream");
            printRecords();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printRecords() {
        if(cache != null && cache.size() > 0) {
            Iterator<Map.Entry<String, Bundle>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Bundle> entry = iterator.next();
                String userPhoneId = entry.getKey();
                Bundle data = entry.getValue();
                if(data != null){
                    LogFacade.logInfo("Rtsa2StreamHelper" ,"===> print key "+ userPhoneId+
                            ",  count " + data.getInt("count") + ", "+ data.getString("changeTime")
                    );
                }
            }
        }
    }


    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the single
     * instance lazily and once.
     */
    private static class SingletonHolder {
        private static final Rtsa2StreamHelper INSTANCE = new Rtsa2StreamHelper();
    }

    public static Rtsa2StreamHelper getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private Rtsa2StreamHelper(){}

    /**
     * Code 6660 sets ACS and is returned unchanged. Action 6660 with code 6670 turns the retry
     * into a switch: it sets ACS, records 6660 in RetryHelper and returns 6660. Any other pair
     * returns code unchanged.
     */
    public int resolveRetryAction(int action , int code){
        LogFacade.logError("Rtsa2StreamHelper" , " ------ action RETRY -----" + action + ", "+ code);
        if(code == 6660) {
            CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
            LogFacade.logInfo("Rtsa2StreamHelper" ," doTerminateRetryPrefer rtsa2stream 1 setPlayerType player_acs ");
            return code;
        }else if(action == 6660 && code == 6670){
            CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
            LogFacade.logInfo("Rtsa2StreamHelper" ," doTerminateRetryPrefer rtsa2stream 2 setPlayerType player_acs ");
            RetryHelper.getInstance().updateLastRetryCode(6660);
            return action;
        } 
        return code;
    }

    public void reset(){
    }

}
