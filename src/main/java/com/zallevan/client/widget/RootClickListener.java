/*
 * Root tap handler. If the content is slid past the edge (x below 0), it only asks MenuHandler to
 * bring it back. Otherwise it toggles the menu according to the hidden flag.
 */
package com.zallevan.client.widget;

import android.util.Log;
import android.view.View;

class RootClickListener implements View.OnClickListener {
    final HorizontalControlLayout layout;

    RootClickListener(HorizontalControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        float left = layout.contentView.getX();
        Log.d("HorizontalControlLayout", "LEFT === " + left);

        if (left < 0) {
            layout.hideHandler.sendEmptyMessage(0);
            return;
        }

        // While the menu is expanded (hidden false), a tap collapses it; while collapsed, a tap
        // expands it.
        if (!layout.hidden.get()) {
            layout.collapseMenu();
        } else {
            layout.expandMenu();
        }
    }
}
