package com.xh.libcommon.listener;

/**
 * SDK初始化结果
 */
public interface IInitListener {
    void onInitSuccess();

    void onInitFailed(String message);
}
