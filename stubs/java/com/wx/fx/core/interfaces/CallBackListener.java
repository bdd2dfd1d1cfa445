/*
 * Stand-in for the vendor channel SDK's result callback (part of WXinSDK, which no registry
 * serves): init and login results.
 */
package com.wx.fx.core.interfaces;

public interface CallBackListener {
    void onSuccess(Object result);

    void onFailure(int code, String message);
}
