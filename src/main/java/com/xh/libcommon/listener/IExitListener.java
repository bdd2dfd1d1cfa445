package com.xh.libcommon.listener;

/**
 * 退出游戏结果
 */
public interface IExitListener {
    void onSuccess();

    void onFailed(String message);
}
