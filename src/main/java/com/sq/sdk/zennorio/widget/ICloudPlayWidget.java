package com.sq.sdk.zennorio.widget;

import android.view.View;

/**
 * Receivers of CloudPlayWidgetManager broadcasts. setClickedListener has an empty default, so a
 * widget ignores the listener unless it overrides it.
 */
public interface ICloudPlayWidget {
    /**
     * Toggle show or hide operation
     *
     * @param state show or hide state
     */
    void toggleHideOrShow(int state);

    /**
     * Called when the screen orientation changes.
     *
     * @param orientation screen direction
     */
    void onOrientationChange(int orientation);

    /**
     * Set view click event
     *
     * @param clickedListener click event
     */
    default void setClickedListener(View.OnClickListener clickedListener) {
    }
}
