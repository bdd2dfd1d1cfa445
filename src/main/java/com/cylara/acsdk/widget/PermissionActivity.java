/*
 * Asks for a set of runtime permissions passed in the intent and reports the result to a callback
 * registered under the intent's key. onCreate reads the extras, and the first onResume either
 * reports at once or requests the permissions. onRequestPermissionsResult then reports a grant, or
 * shows a non-cancelable rationale dialog, or reports a denial. pendingRequest alternates across
 * resumes, so the resume after the system prompt does not request again while the next one
 * rechecks.
 */
package com.cylara.acsdk.widget;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.Serializable;

public final class PermissionActivity extends AppCompatActivity {
    private boolean pendingRequest;
    private String[] permissions;
    private String requestKey;
    private boolean showTip;
    private PermissionHelper.TipInfo tipInfo;

    /**
     * Denial is reported through onSuccess of the callback taken by requestKey, and then the
     * activity closes.
     */
    final void notifyDenied() {
        PermissionCallback callback = PermissionHelper.removeCallback(requestKey);
        if (callback != null) callback.onSuccess(permissions);
        finish();
    }

    private void notifyGranted() {
        PermissionCallback callback = PermissionHelper.removeCallback(requestKey);
        if (callback != null) callback.onGranted(permissions);
        finish();
    }

    private void showRationaleDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Each empty tip field falls back to its matching default text.
        String title = TextUtils.isEmpty(tipInfo.title) ? "帮助" : tipInfo.title;
        String content = TextUtils.isEmpty(tipInfo.content)
                ? "当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。" : tipInfo.content;
        String cancel = TextUtils.isEmpty(tipInfo.cancel) ? "取消" : tipInfo.cancel;
        String ensure = TextUtils.isEmpty(tipInfo.ensure) ? "设置" : tipInfo.ensure;

        alertDialog.setTitle(title).setMessage(content);
        alertDialog.setNegativeButton(cancel, new PermissionDialogListener(this));
        alertDialog.setPositiveButton(ensure, new PermissionConfirmListener(this));

        // The dialog is not cancelable, so only one of its two buttons closes it.
        alertDialog.setCancelable(false).show();
    }

    private void requestPermissions(String[] permissions) {
        // 0x40 must match the code checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 0x40);
    }

    @Override
    public Resources getResources() {
        // Every call replaces the configuration with Configuration defaults, such as a font scale
        // of 1, so this screen does not follow the device's font size setting.
        Resources resources = super.getResources();
        try {
            Configuration defaultConfig = new Configuration();
            defaultConfig.setToDefaults();
            resources.updateConfiguration(defaultConfig, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        // Without the permission extra there is nothing to ask for, so the activity closes at
        // once.
        if (intent == null || !intent.hasExtra("permission")) {
            finish();
            return;
        }

        pendingRequest = true;
        permissions = intent.getStringArrayExtra("permission");
        requestKey = intent.getStringExtra("key");
        showTip = intent.getBooleanExtra("showTip", true);

        Serializable serializable = intent.getSerializableExtra("tip");
        if (serializable != null) tipInfo = (PermissionHelper.TipInfo) serializable;
        else tipInfo = new PermissionHelper.TipInfo("帮助", "当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。", "取消", "设置");
    }

    @Override
    protected void onDestroy() {
        // Drops the callback in case the activity ends before any result was reported.
        PermissionHelper.removeCallback(requestKey);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant is reported only when every result is granted and a fresh check agrees; anything
        // else, including another request code, counts as a denial.
        if (requestCode == 0x40 &&
                PermissionHelper.allGranted(grantResults) &&
                PermissionHelper.hasPermissions(this, permissions)) {
            notifyGranted();
        } else {
            if (showTip) showRationaleDialog();
            else notifyDenied();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume, permissions already granted are reported at once; otherwise the
        // flag is cleared and the prompt shown. The resume after the prompt only re-arms the flag,
        // so the resume after that checks again.
        if (pendingRequest) {
            if (PermissionHelper.hasPermissions(this, permissions)) notifyGranted();
            else {
                pendingRequest = false;
                requestPermissions(permissions);
            }
        } else {
            pendingRequest = true;
        }
    }
}
