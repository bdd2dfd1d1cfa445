/*
 * Chooses one NotchSupport when the singleton is created, based on API level and ROM maker, and
 * routes every notch query through it. getNotchInfo gives its listener a NotchInfo, either after
 * the support measures the cutout rectangles through NotchInfoCallback, or at once with defaults
 * when there is no support or no notch. adjustDrawRect attaches an insets listener on Android 9
 * and up only.
 */
package com.zallevan.client.utils.notch;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.zallevan.client.utils.RomUtils;
import com.zallevan.client.utils.notch.impl.DisplayCutoutNotchSupport;
import com.zallevan.client.utils.notch.impl.HuaweiNotchSupport;
import com.zallevan.client.utils.notch.impl.OppoNotchSupport;
import com.zallevan.client.utils.notch.impl.VivoNotchSupport;
import com.zallevan.client.utils.notch.impl.XiaomiNotchSupport;

public class NotchScreenManager {

    /**
     * Built eagerly, so the support is chosen once for the life of the process.
     */
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    private final NotchSupport support;

    private NotchScreenManager() {
        support = createSupport();
    }

    /**
     * Android 9 and up get DisplayCutoutNotchSupport; below that the maker's support, or null on
     * other makers, so the manager reports no notch and setDisplayInNotch does nothing.
     */
    private NotchSupport createSupport() {
        NotchSupport support = null;

        // 通用安卓9适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            support = new DisplayCutoutNotchSupport();
        } else {
            // 低于安卓9：按厂商适配

            if (RomUtils.isHuawei()) {
                support = new HuaweiNotchSupport();
            }

            else if (RomUtils.isXiaomi()) {
                support = new XiaomiNotchSupport();
            }

            else if (RomUtils.isVivo()) {
                support = new VivoNotchSupport();
            }

            else if (RomUtils.isOppo()) {
                support = new OppoNotchSupport();
            }
        }
        return support;
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void adjustDrawRect(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Below Android 9 no listener is set and the view's insets handling stays unchanged.
            view.setOnApplyWindowInsetsListener(new DrawRectInsetsListener(this, view));
        }
    }

    /**
     * 获取刘海屏信息（是否有刘海，刘海的矩形框）
     *
     * @param activity involved activity
     */
    public void getNotchInfo(Activity activity, NotchSupport.NotchInfoListener listener) {


        // A new info is made on each call, so results from earlier calls never carry over.
        NotchSupport.NotchInfo info = new NotchSupport.NotchInfo();
        // On either branch the listener is reached, directly or through the rectangle callback.
        if (support != null && support.hasNotch(activity)) {
            support.detectRects(activity, new NotchInfoCallback(this, info, listener));
        } else {
            listener.onNotchInfo(info);
        }

    }

    /**
     * 设置刘海屏状态
     *
     * @param activity activity for setting fullscreen UI
     */
    public void setDisplayInNotch(Activity activity) {
        if (support != null) {
            support.displayInNotch(activity);
        }
    }

}
