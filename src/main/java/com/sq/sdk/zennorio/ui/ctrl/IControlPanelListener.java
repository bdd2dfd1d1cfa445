/*
 * Callbacks through which a host supplies the action behind each control panel button. Every
 * method takes no arguments and returns nothing, so the host keeps any state its action needs.
 */
package com.sq.sdk.zennorio.ui.ctrl;

/**
 * 可以回调一些刀控制按钮实现自己的功能
 */
public interface IControlPanelListener {
    /**
     * 云手机列表
     */
    void cloudPhoneList();
    void modifyDeviceName();
    void holdStreaming();
    /**
     * 退出连接
     */
    void exit();

    /**
     * 显示实时rtt等信息
     */
    void showRtt();

    /**
     * 显示当前位置
     */
    void showLocation();

    /**
     * 是否开启麦克风
     */
    void openMic();

    /**
     * 是否允许相机
     */
    void camera();

    /**
     * 分享
     */
    void share();

    /**
     * 设置画质
     */
    void setQuality();

    void sameScreen();

    /**
     * 回到桌面
     */
    void backDesktop();

    void changeCloudPhone();
}
