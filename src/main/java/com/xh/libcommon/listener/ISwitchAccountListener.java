package com.xh.libcommon.listener;

/**
 * 切换账号监听; the SDK only stores it, no callback is made through it.
 */
public interface ISwitchAccountListener {
}
