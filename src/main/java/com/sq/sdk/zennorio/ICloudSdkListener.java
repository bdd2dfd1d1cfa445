/*
 * Callback contract for SDK results. Only onMessage must be implemented; it receives a numeric
 * code and a message string, while onMenuClick and onPayment default to returning false. The
 * ACTION_* and RESP_KEY_* string constants name actions and response keys, and SUCCESS and FAILED
 * are the two status codes declared here.
 */
package com.sq.sdk.zennorio;

import android.content.Context;
import android.view.View;

public interface ICloudSdkListener {
    public static final String ACTION_APPLICATION_INSTALL = "onAppInstall";
    public static final String ACTION_APPLICATION_UNINSTALL = "onAppUnInstall";
    public static final String ACTION_APPLICATION_UPLOAD = "onAppUploading";
    public static final String ACTION_CHANGE_PHONE = "onChangePhone";
    public static final String ACTION_CLOUD2APP_MESSAGE = "onCloud2AppMessage";
    public static final String ACTION_EXTRA = "onExtra";
    public static final String ACTION_FAILURE_CONNECT = "onFailureConnect";
    public static final String ACTION_FILES_UPLOAD = "onFilesUploading";
    public static final String ACTION_IMAGE_UPLOAD = "onImageUploading";
    public static final String ACTION_IM_MESSAGE = "onImMessage";
    public static final String ACTION_LAUNCH_SUCCESS = "onLaunchSuccess";
    public static final String ACTION_SCREENSHOT_UPDATE = "onScreenshotUpdate";
    public static final String ACTION_STREAMING_DATA = "onStreamingData";
    public static final String ACTION_TERMINAL = "onTerminal";
    public static final String ACTION_TPHD_READY = "onTphdReady";
    public static final String ACTION_UPDATE_TOKEN_AND_RESTART_PHONE = "onUpdateTokenAndRestart";
    public static final String ACTION_UPLOAD_LOCAL_APP = "onUploadLocalApps";
    public static final String ACTION_USER_EXIT = "onUserExit";
    public static final String ACTION_USER_IDLE = "onUserIdle";
    public static final String ACTION_USER_PAYMENT = "onPayment";
    public static final String ACTION_USER_PERMISSION = "onUserPermission";
    public static final String RESP_KEY_ACTION = "action";
    public static final String RESP_KEY_BUNDLE = "bundle";
    public static final String RESP_KEY_DATA = "data";
    public static final String RESP_KEY_MESSAGE = "message";
    public static final String RESP_KEY_PKG = "pkgName";
    public static final String RESP_KEY_PROGRESS = "progress";
    public static final String RESP_KEY_STATUS = "status";
    public static final String RESP_KEY_USER_PHONE_ID = "userPhoneId";
    public static final int SUCCESS = 200;
    /**
     * Evaluates to 400, which is 200 more than SUCCESS.
     */
    public static final int FAILED = SUCCESS + 200;

    default boolean onMenuClick(Context context, View view) {
        return false;
    }

    /**
     * As the only abstract method, it lets the interface be implemented by a lambda.
     */
    boolean onMessage(int code, String message);

    default boolean onPayment(Context context, String params) {
        return false;
    }
}
