package com.xh.libcommon.listener;

/**
 * 支付结果
 */
public interface IPayListener {
    void onSuccess(String orderId, String extraParams);

    void onFailed(String orderId, String extraParams);

    void onCancel(String message);
}
