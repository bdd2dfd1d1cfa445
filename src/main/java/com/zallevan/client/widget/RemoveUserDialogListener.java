/*
 * Handles the confirm click of a dialog that revokes a user's control: the user id is removed from
 * the layout's authorizedTokens list if present, and CloudAppClient is asked to cancel the
 * "control" right.
 */
package com.zallevan.client.widget;

import android.app.AlertDialog;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.player.TipDialog;
import com.cylara.utils.LogFacade;

 class RemoveUserDialogListener implements TipDialog.TipDialogClickListener {
        final AuthLayout layout;
        final String userId;

     RemoveUserDialogListener(AuthLayout authLayout, String userId) {
            layout = authLayout;
            this.userId = userId;
        }

        @Override
        public void onClick(AlertDialog alertDialog) {
            if (layout.authorizedTokens.contains(userId)) {
                // Removing by index drops only the first match. The cancel call below runs even
                // when the id was not in the list.
                layout.authorizedTokens.remove(layout.authorizedTokens.indexOf(userId));
            }
            LogFacade.logInfo("AuthLayout", "unAuthUser = " + userId);
            CloudAppClient.rightsCancel("control", userId);
        }
    }
