package com.cylara.acsdk.widget;

/**
 * Result of a runtime permission request made through PermissionHelper: onGranted when every
 * permission is held, onSuccess when the request ended without them (PermissionActivity.notifyDenied).
 */
public interface PermissionCallback {

    void onGranted(String[] permissions);

    void onSuccess(String[] permissions);
}
