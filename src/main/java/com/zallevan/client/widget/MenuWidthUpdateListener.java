/*
 * On each frame, writes the animated int as the menu container's layout width and reapplies the
 * params so the container is laid out at that width.
 */
package com.zallevan.client.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class MenuWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ShowLayoutRunnable owner;

    MenuWidthUpdateListener(ShowLayoutRunnable showLayoutRunnable) {
        this.owner = showLayoutRunnable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = owner.layout.menuContainer.getLayoutParams();
        int width = (int) animation.getAnimatedValue();
        lp.width = width;
        // Setting the params again is needed; changing lp.width alone does not request a new
        // layout.
        owner.layout.menuContainer.setLayoutParams(lp);
    }
}
