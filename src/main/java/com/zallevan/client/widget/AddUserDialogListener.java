/*
 * Handles the confirm click of a dialog that grants a user control: the user id is recorded in the
 * layout's authorizedTokens list and CloudAppClient is asked to add the "control" right for it.
 */
package com.zallevan.client.widget;

import android.app.AlertDialog;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.player.TipDialog;
import com.cylara.utils.LogFacade;

class AddUserDialogListener implements TipDialog.TipDialogClickListener {
        final AuthLayout layout;
        final String userId;

        AddUserDialogListener(AuthLayout authLayout, String userId) {
            layout = authLayout;
            this.userId = userId;
        }

        @Override
        public void onClick(AlertDialog alertDialog) {
            // The contains check keeps authorizedTokens free of duplicates when the same user is
            // confirmed twice.
            if (!layout.authorizedTokens.contains(userId)) {
                layout.authorizedTokens.add(userId);
            }
            LogFacade.logInfo("AuthLayout", "authUser = " + userId);
            CloudAppClient.rightsAdd("control", userId);
        }
    }
