package com.xh.libcommon.listener;

/**
 * 登出结果
 */
public interface ILogoutListener {
    void onLogoutSuccess();

    void onLogoutFailed(String message);
}
