/*
 * Animator listener used by MenuCollapseRunnable that sets the layout's menu container to GONE
 * when the animation ends, so the collapsed menu no longer takes up layout space or receives
 * touches.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

 class HideLayoutAnimatorListener extends AnimatorListenerAdapter {
        final MenuCollapseRunnable owner;

     HideLayoutAnimatorListener(MenuCollapseRunnable menuCollapseRunnable) {
            owner = menuCollapseRunnable;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            owner.layout.menuContainer.setVisibility(View.GONE);
        }
    }
