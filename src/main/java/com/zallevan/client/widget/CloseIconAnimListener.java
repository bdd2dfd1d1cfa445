/*
 * Once the fade-out half of the icon animation in collapseMenu ends, swaps the menu icon to the
 * close drawable, so the fade-in that follows shows the new image.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.sq.sdk.zennorio.R;

class CloseIconAnimListener extends AnimatorListenerAdapter {
    final HorizontalControlLayout layout;

    CloseIconAnimListener(HorizontalControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.menuIcon.setImageResource(R.drawable.ic_float_close);
    }
}
