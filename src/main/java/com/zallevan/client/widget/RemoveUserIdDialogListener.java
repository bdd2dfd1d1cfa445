/*
 * Handles the confirm click that revokes an integer id: the id is dropped from authorizedIds if
 * present, and the remaining list is sent through ExtendMessageHandler as an int array.
 */
package com.zallevan.client.widget;

import android.app.AlertDialog;

import player.sdk.cloud.helper.ExtendMessageHandler;
import com.zallevan.client.player.TipDialog;
import com.cylara.utils.LogFacade;

class RemoveUserIdDialogListener implements TipDialog.TipDialogClickListener {
        final AuthLayout layout;
        final int index;

        RemoveUserIdDialogListener(AuthLayout authLayout, int index) {
            layout = authLayout;
            this.index = index;
        }

        @Override
        public void onClick(AlertDialog dialog) {
            if (layout.authorizedIds.contains(index)) {
                // indexOf boxes the int and finds its position, which remove(int) then deletes;
                // passing the id straight to remove would treat it as a position, not a value.
                layout.authorizedIds.remove(layout.authorizedIds.indexOf(index));
            }
            // The remaining ids are sent even when nothing was removed, and an empty list sends a
            // zero-length array.
            int[] ids = new int[layout.authorizedIds.size()];
            for (int i = 0; i < layout.authorizedIds.size(); i++) {
                ids[i] = layout.authorizedIds.get(i).intValue();
            }

            LogFacade.logInfo("AuthLayout","unAuthUserOld" + layout.authorizedIds.toString());
            ExtendMessageHandler.sendIntArray(ids);
        }
    }
