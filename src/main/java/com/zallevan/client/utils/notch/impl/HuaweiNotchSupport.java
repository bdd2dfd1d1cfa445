/*
 * Handles notch queries on Huawei ROMs by reflection on Huawei framework classes. Every call
 * catches all Throwables, so on devices without those classes hasNotch returns false,
 * displayInNotch does nothing, and detectRects reports null.
 */
package com.zallevan.client.utils.notch.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;

import com.zallevan.client.utils.NotchUtils;
import com.zallevan.client.utils.notch.NotchSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 华为刘海屏的适配
 */
public class HuaweiNotchSupport implements NotchSupport {

    @Override
    public boolean hasNotch(Activity activity) {

        boolean hasNotch = false;

        try {
            // Loads the class through the activity's class loader and calls its static
            // hasNotchInScreen; any failure leaves the result false.
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }

        return hasNotch;
    }

    @Override
    public void displayInNotch(Activity activity) {

        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // Wraps the window's current attributes in LayoutParamsEx so addHwFlags can set the
            // flag value on them.
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
            // Re-applies the decor view's layout params so the window manager picks up the changed
            // flags.
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Throwable e) {
        }
    }

    @Override
    public void detectRects(Activity activity, final NotchSupport.RectsCallback callback) {
        List<Rect> rects = null;

        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The first two entries of the returned array are passed to NotchUtils.getNotchRect,
            // so the result is a list holding one rectangle.
            int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
            rects = new ArrayList<Rect>();
            rects.add(NotchUtils.getNotchRect(activity, ret[0], ret[1]));
            callback.onRectsReady(rects);

        } catch (Throwable ignore) {
            // Any failure, including an array shorter than two entries, reports null in place of a
            // list.
            callback.onRectsReady(null);
        }

    }
}
