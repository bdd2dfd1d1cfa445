/*
 * Click listener that opens the profile menu of the HorizontalControlLayout it was built with and
 * makes no checks of its own.
 */
package com.zallevan.client.widget;

import android.view.View;

 class HorizontalClickListener implements View.OnClickListener {
        final HorizontalControlLayout layout;

     HorizontalClickListener(HorizontalControlLayout horizontalControlLayout) {
            layout = horizontalControlLayout;
        }

        @Override
        public void onClick(View v) {
            layout.showProfileMenu();
        }
    }
