package com.xh.libcommon.tools;

import android.text.TextUtils;

import com.xh.libcommon.base.IStatistics;

/**
 * Creates the statistics plugin named by XH_STA_GLOBAL_STATISTIC (LoadConfig).
 */
public class PluginUtils {

    private static final PluginUtils instance = new PluginUtils();
    private IStatistics iStatistics;

    public static PluginUtils getInstance() {
        return instance;
    }

    /** null when no statistics plugin is configured or it cannot be created. */
    public IStatistics getiStatistics() {
        String className = LoadConfig.getXh_sta_global_statistic();
        if (iStatistics == null && !TextUtils.isEmpty(className)) {
            Object plugin = IPluginFactory.newPluginNoParam(className);
            if (plugin instanceof IStatistics) {
                iStatistics = (IStatistics) plugin;
            }
        }
        return iStatistics;
    }
}
