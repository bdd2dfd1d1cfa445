package com.zallevan.client.utils.notch;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the view's content out of the display cutout: its left, top and right padding follow the
 * cutout's safe insets.
 */
class DrawRectInsetsListener implements View.OnApplyWindowInsetsListener {
    final NotchScreenManager manager;
    final View view;

    DrawRectInsetsListener(NotchScreenManager manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                view.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), view.getPaddingBottom());
            }
        }
        return insets;
    }
}
