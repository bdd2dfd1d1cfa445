/*
 * Handles the confirm click of a dialog that grants an integer id access: the id is added to the
 * layout's authorizedIds list if it is absent, and then the whole list is sent through
 * ExtendMessageHandler as an int array.
 */
package com.zallevan.client.widget;

import android.app.AlertDialog;

import player.sdk.cloud.helper.ExtendMessageHandler;
import com.zallevan.client.player.TipDialog;
import com.cylara.utils.LogFacade;

class AddUserIdDialogListener implements TipDialog.TipDialogClickListener {
        final AuthLayout layout;
        final int authId;

        AddUserIdDialogListener(AuthLayout authLayout, int authId) {
            layout = authLayout;
            this.authId = authId;
        }

        @Override
        public void onClick(AlertDialog alertDialog) {
            if (!layout.authorizedIds.contains(authId)) {
                layout.authorizedIds.add(authId);
            }
            // The full list is sent, not just the new id. For example, ids [3, 7] plus 5 sends {3,
            // 7, 5} in list order, and a repeated id adds nothing to the array.
            int[] ids = new int[layout.authorizedIds.size()];
            for (int i = 0; i < layout.authorizedIds.size(); i++) {
                ids[i] = layout.authorizedIds.get(i).intValue();
            }
            LogFacade.logInfo("AuthLayout","authUserOld" + layout.authorizedIds.toString());
            ExtendMessageHandler.sendIntArray(ids);
        }
    }
