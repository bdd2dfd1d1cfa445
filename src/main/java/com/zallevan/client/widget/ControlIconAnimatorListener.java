/*
 * Animator listener used by MenuCollapseRunnable that swaps the layout's menu icon back to the
 * float_menu_control drawable once its animation ends.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.sq.sdk.zennorio.R;

 class ControlIconAnimatorListener extends AnimatorListenerAdapter {
        final MenuCollapseRunnable owner;

     ControlIconAnimatorListener(MenuCollapseRunnable menuCollapseRunnable) {
            owner = menuCollapseRunnable;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The icon changes only after the animation finishes, not while it runs.
            owner.layout.menuIcon.setImageResource(R.drawable.float_menu_control);
        }
    }
