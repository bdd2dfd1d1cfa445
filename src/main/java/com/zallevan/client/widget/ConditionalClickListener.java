/*
 * Click handler for a token-keyed entry: the click either plays the layout's child animation or
 * opens the auth or un-auth dialog, passing the stored key and the bound TextView's current text.
 */
package com.zallevan.client.widget;

import android.view.View;
import android.widget.TextView;

 class ConditionalClickListener implements View.OnClickListener {
        final AuthLayout layout;
        final boolean disabled;
        final boolean useNewApi;
        final String key;
        final TextView textView;

     ConditionalClickListener(AuthLayout authLayout, boolean disabled, boolean useNewApi, String key, TextView textView) {
            layout = authLayout;
            this.disabled = disabled;
            this.useNewApi = useNewApi;
            this.key = key;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            // The animation replaces any dialog when this entry is disabled, or when a slot is set
            // and is not admin. A null slot does not block the dialog.
            if (disabled || (layout.slot != null && !layout.slot.admin)) {
                layout.animateChildren();
            }
            else {
                // useNewApi false opens the grant dialog, and true opens the un-auth-by-token
                // dialog.
                if (!useNewApi) {
                    layout.showAuthDialog(key, textView.getText().toString());
                } else {
                    layout.showUnAuthDialogByToken(key, textView.getText().toString());
                }
            }
        }
    }
