package com.xh.libcommon.listener;

import com.xh.libcommon.model.UserInfo;

/**
 * 登录结果
 */
public interface ILoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String message);

    void onLoginCancel();
}
