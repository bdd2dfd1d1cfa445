/*
 * Expands HorizontalControlLayout's menu container. An alpha fade from 0.2 to 1 and an integer
 * animation from 0 to the menu width, which goes to MenuWidthUpdateListener, run together over 500
 * ms, and the container is made visible.
 */
package com.zallevan.client.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;

class ShowLayoutRunnable implements Runnable {
        final HorizontalControlLayout layout;

    ShowLayoutRunnable(HorizontalControlLayout horizontalControlLayout) {
            layout = horizontalControlLayout;
        }

        @Override
        public void run() {
            // getWidth returns 0 before layout; in that case the cached menuWidth stays 0 and is
            // measured again on the next run.
            if (layout.menuWidth <= 0) {
                layout.menuWidth = layout.menuContainer.getWidth();
            }
            Log.i("HorizontalControlLayout", "width  is " + layout.menuWidth);
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animator = ObjectAnimator.ofFloat(layout.menuContainer, "alpha", 0.2f, 1f);
            ValueAnimator va = ValueAnimator.ofInt(0, layout.menuWidth);// 动画效果从0%到100%
            va.addUpdateListener(new MenuWidthUpdateListener(ShowLayoutRunnable.this));
            set.play(animator).with(va);
            set.setDuration(500L);
            set.start();
            // The container becomes visible in the same call that starts the animators.
            layout.menuContainer.setVisibility(View.VISIBLE);
        }
    }
