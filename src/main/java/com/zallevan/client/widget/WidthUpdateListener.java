/*
 * Update listener, owned by a MenuCollapseRunnable, that copies each animated Integer into the
 * menu container's layout width, so the menu resizes frame by frame.
 */
package com.zallevan.client.widget;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

 class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final MenuCollapseRunnable owner;

     WidthUpdateListener(MenuCollapseRunnable menuCollapseRunnable) {
            owner = menuCollapseRunnable;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewGroup.LayoutParams layoutParams = owner.layout.menuContainer.getLayoutParams();
            layoutParams.width = (Integer) animation.getAnimatedValue();
            // Setting the params back asks for a relayout; changing the width field alone would
            // not resize the view on screen.
            owner.layout.menuContainer.setLayoutParams(layoutParams);
        }
    }
