/*
 * Click handler for ControlLayout. A tap while the layout sits at a negative x only brings it back
 * through message 0; otherwise the menu is toggled.
 */
package com.zallevan.client.widget;

import android.view.View;

import com.cylara.utils.LogFacade;

class MenuClickListener implements View.OnClickListener {
    final ControlLayout layout;


    MenuClickListener(ControlLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        float left = layout.getX();
        LogFacade.logInfo("mMenuControl", "LEFT === " + left);

        // Returning here keeps the first tap on a slid-out layout from also opening the menu.
        if (left < 0) {
            layout.hideHandler.sendEmptyMessage(0);
            return;
        }

        layout.toggleMenu();
    }
}
