/*
 * Sends stream profile samples to the launcher's profile upload, at most one every 5 seconds. A
 * single lazily created instance holds the package name. traceCode and uuid from the setters go
 * into one static JSONObject that every report reuses, so they must be set before reportProfile
 * for them to appear. Each report refreshes the remaining fields in that object and hands the
 * whole object over.
 */
package com.zallevan.client.trace;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.utils.Utils;

import org.json.JSONObject;

import ixdevia.launcher.PlayerLauncher;

public class ProfileTrace {

    /**
     * volatile so that the double-checked locking in getInstance never returns an instance that is
     * only partly built.
     */
    private volatile static ProfileTrace instance;

    private String pkgName;

    private final static JSONObject baseParams = new JSONObject();

    private long lastReportTime = 0L;

    private ProfileTrace() {
    }

    public static ProfileTrace getInstance() {
        if(instance == null) {
            synchronized (ProfileTrace.class) {
                if(instance == null) {
                    instance = new ProfileTrace();
                }
            }
        }
        return instance;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * putOpt ignores a null value, so passing null leaves any earlier traceCode in place rather
     * than removing it.
     */
    public void setTraceCode(String traceCode) {
        try {
            baseParams.putOpt("traceCode", traceCode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setUuid(String uuid) {
        try {
            baseParams.putOpt("uuid", uuid);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void reportProfile(JSONObject profile) {
        //限制频率5秒一次
        if(System.currentTimeMillis() - lastReportTime < 5000L) {
            return;
        }
        // The time is stamped before the upload is tried, so a call that fails still starts the
        // window. For example, a report at 10000 ms drops a call at 14999 ms (a gap of 4999) and
        // lets one through at 15000 ms.
        lastReportTime = System.currentTimeMillis();

        try {
            baseParams.putOpt("type", "strm_profile");
            baseParams.putOpt("env", CloudAppRequestManager.getEnv().getValue());
            baseParams.putOpt("pkg", pkgName);
            baseParams.putOpt("boxid", Utils.getAdapterInfo());
            baseParams.putOpt("profile", profile);
            baseParams.putOpt("session", CloudAppClient.share());
            baseParams.putOpt("@timestamp", System.currentTimeMillis());
            PlayerLauncher.getInstance().uploadProfileTrace(baseParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
