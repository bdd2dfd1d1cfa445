/*
 * Id-keyed counterpart of ConditionalClickListener: a click either plays the layout's child
 * animation or opens the auth or un-auth dialog for the integer index, passing the TextView's
 * current text.
 */
package com.zallevan.client.widget;

import android.view.View;
import android.widget.TextView;

 class ConditionalIdClickListener implements View.OnClickListener {
        final AuthLayout layout;
        final boolean disabled;
        final boolean useNewApi;
        final int index;
        final TextView textView;

     ConditionalIdClickListener(AuthLayout authLayout, boolean disabled, boolean useNewApi, int index, TextView textView) {
            layout = authLayout;
            this.disabled = disabled;
            this.useNewApi = useNewApi;
            this.index = index;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            // Disabled entries and non-admin slots only get the animation. With disabled false and
            // slot null, the dialog path runs.
            if (disabled || (layout.slot != null && !layout.slot.admin)) {
                layout.animateChildren();
            }
            else {
                // The text is read at click time, so the dialog receives any later edits made to
                // the TextView.
                if (!useNewApi) {
                    layout.showAuthDialogById(index, textView.getText().toString());
                } else {
                    layout.showUnAuthDialogById(index, textView.getText().toString());
                }
            }
        }
    }
