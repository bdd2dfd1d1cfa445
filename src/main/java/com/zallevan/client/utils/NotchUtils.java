package com.zallevan.client.utils;

import android.app.Activity;
import android.graphics.Rect;

/**
 * A notch of the given size centred at the top of the screen.
 */
public final class NotchUtils {
    private NotchUtils() {
    }

    public static Rect getNotchRect(Activity activity, int width, int height) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int left = (screenWidth - width) / 2;
        return new Rect(left, 0, left + width, height);
    }
}
