/*
 * Keeps a static registry of activities keyed by class, so at most one activity per class is held
 * and a later add for the same class replaces the earlier one. Callers register through
 * addActivity, look up or test liveness by class, and drop entries one at a time or all at once
 * through removeAllActivity, which also finishes them.
 */
package com.sq.sdk.zennorio.base;

import android.app.Activity;

import com.sq.sdk.zennorio.Log;
import com.sq.sdk.zennorio.ui.CloudPlayerActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  Activity管理列表
 */
public class ActivityCollector {
    private static final String TAG = "ActivityCollector";
    /**
     * Insertion-ordered, so removeAllActivity finishes activities in the order they were added.
     */
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    /**
     * 添加Activity
     */
    public static void addActivity(Activity activity,Class<?> clz) {
        Log.i(TAG, " addActivity ");
        activities.put(clz,activity);
    }

    /**
     * 判断某一class的Activity是否存在
     */
    public static <T extends Activity> boolean isActivityExist(Class<T> clazz) {
        Activity activity = getActivity(clazz);
        boolean hasExist = false;
        // A registered activity that is finishing or destroyed counts as absent.
        if (activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()){
            hasExist = true;
        }

        Log.i(TAG, " isActivityExist  " + hasExist);
        return hasExist;
    }

    /**
     * 获取某一class的Activity
     */
    public static <T extends Activity> T getActivity(Class<T> clazz) {
        return (T) activities.get(clazz);
    }

    /**
     * 删除Activity
     */
    public static void removeActivity(Activity activity) {
        Log.i(TAG, " removeActivity ");
        if(activities.containsValue(activity)){
            // The key removed is the activity's runtime class, not the class that was passed to
            // addActivity.
            activities.remove(activity.getClass());
        }
    }

    /**
     * 销毁所有Activity
     */
    public static void removeAllActivity() {
        Log.i(TAG, " removeAllActivity ");
        if (activities != null && activities.size() > 0) {
            for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
                if(!entry.getValue().isFinishing()){
                    entry.getValue().finish();
                }

            }
        }
        CloudPlayerActivity.reset();
        activities.clear();
    }

    /**
     * 获取所有Activity的数量
     */
    public static int getActivitySize() {
        return activities.size();
    }

}
