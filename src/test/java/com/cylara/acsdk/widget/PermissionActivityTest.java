package com.cylara.acsdk.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** PermissionHelper starts PermissionActivity, which asks for the permissions and reports. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override public void onGranted(String[] permissions) { results.add("granted " + permissions[0]); }
        @Override public void onSuccess(String[] permissions) { results.add("denied " + permissions[0]); }
    };

    private ActivityController<PermissionActivity> request(boolean showTip) {
        PermissionHelper.requestPermissions(app, callback, Manifest.permission.CAMERA);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtra("showTip", showTip);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        // the system's permission screen
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        return controller;
    }

    @Test
    public void grantReachesTheCallbackOnce() {
        ActivityController<PermissionActivity> controller = request(true);
        PermissionActivity activity = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0x40, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[granted " + Manifest.permission.CAMERA + "]", results.toString());
        // already held: no activity, the callback at once
        PermissionHelper.requestPermissions(app, callback, Manifest.permission.CAMERA);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, results.size());
    }

    @Test
    public void refusalWithTipOpensSettingsAndChecksAgainOnReturn() {
        ActivityController<PermissionActivity> controller = request(true);
        PermissionActivity activity = controller.get();
        activity.onRequestPermissionsResult(0x40, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume(); // the system dialog closes
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(results.isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // granted in the settings
        controller.pause().resume();
        assertEquals("[granted " + Manifest.permission.CAMERA + "]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalWithoutTipReportsDenied() {
        PermissionActivity activity = request(false).get();
        activity.onRequestPermissionsResult(0x40, new String[]{Manifest.permission.CAMERA}, new int[0]);
        assertEquals("[denied " + Manifest.permission.CAMERA + "]", results.toString());
    }
}
