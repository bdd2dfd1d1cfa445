/*
 * Lazily created singleton that maps a cloud id to an ip address for instances opened at the same
 * time. The map is static and shared by every caller. Entries are added, looked up and removed by
 * cloud id, and an empty id is ignored in each case.
 */
package com.sq.sdk.zennorio.base;

import android.text.TextUtils;

import com.sq.sdk.zennorio.Log;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 实例多开任务管理
 */
public final class MultiTaskCollector {

    private static final String TAG = "MultiTaskCollector";

    private static Map<String,String> sTaskMaps = new HashMap<>();

    private MultiTaskCollector() {
        // Runs once, when the holder class first creates the instance.
        sTaskMaps.clear();
    }

    public static MultiTaskCollector getInstance() {
        return InnerCls.instance;
    }

    /**
     * 增加任务
     */
    public void addNewTask(String cloudId, String ip) {
        Log.e(TAG, "addNewTask before " + cloudId + ", " + ip + sTaskMaps.size());

        if (TextUtils.isEmpty(cloudId)) {
            return;
        }

        // A repeated cloud id overwrites the earlier ip.
        sTaskMaps.put(cloudId, ip);

        Log.e(TAG, "addNewTask after " + sTaskMaps.size());
    }

    /**
     * 根据任务Id获取任务ip
     */
    public String getTask(String cloudId) {
        Log.e(TAG, "getTask before " + sTaskMaps.size() + ", " + cloudId);

        if (TextUtils.isEmpty(cloudId) || sTaskMaps.size() == 0) {
            return null;
        }

        // Unknown ids give null, the same as empty input.
        String taskId = sTaskMaps.get(cloudId);

        Log.e(TAG, "getTask taskId " + taskId);

        return taskId;
    }

    /**
     * 移除任务
     */
    public boolean removeTask(String cloudId) {
        Log.e(TAG, "removeTask before " + sTaskMaps.size() + ", " + cloudId);
        if (TextUtils.isEmpty(cloudId) || sTaskMaps.size() == 0) {
            return false;
        } else if (sTaskMaps.containsKey(cloudId)) {
            // Returns true only when the id was present and has been removed.
            sTaskMaps.remove(cloudId);
            return true;
        }

        return false;
    }


    private static final class InnerCls {
        private static final MultiTaskCollector instance = new MultiTaskCollector();
    }
}
