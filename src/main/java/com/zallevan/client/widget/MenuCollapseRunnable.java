/*
 * Runs the animations that expandMenu queues. The menu container fades from alpha 1 to 0.2 while
 * its width animates from menuWidth to 0 over 500 ms. Separately, the menu icon fades out and then
 * back in over 300 ms each. The two sets run at the same time.
 */
package com.zallevan.client.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;

class MenuCollapseRunnable implements Runnable {
    final HorizontalControlLayout layout;

    MenuCollapseRunnable(HorizontalControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        Log.i("HorizontalControlLayout", "width  is " + layout.menuWidth);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout.menuContainer, "alpha", 1f, 0.2f);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(layout.menuWidth, 0);
        valueAnimator.addUpdateListener(new WidthUpdateListener(this));

        // This listener sits on the whole set, so its callbacks cover both container animations
        // together.
        animatorSet.addListener(new HideLayoutAnimatorListener(this));

        animatorSet.play(animator).with(valueAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();

        AnimatorSet animatorSet1 = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(layout.menuIcon,
                "alpha", 1f, 0f);
        // Attached only to the fade-out half, so its callbacks fire before the fade-in starts.
        animator1.addListener(new ControlIconAnimatorListener(this));
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(layout.menuIcon,
                "alpha", 0f, 1f);
        // before() chains the fade-in to start only after the fade-out ends.
        animatorSet1.play(animator1).before(animator2);
        animatorSet1.setDuration(300);
        animatorSet1.start();
    }
}
