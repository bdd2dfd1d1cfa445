package com.xh.libcommon.base;

import android.content.Context;

/**
 * 统计插件 (class named by XH_STA_GLOBAL_STATISTIC in assets/xh_plugin_config.json)
 */
public interface IStatistics {
    void onDeviceSuccessfully(Context context);

    void onRegisterInter(String type);

    void setPayment(String orderId, String payType, String currency, double amount);
}
