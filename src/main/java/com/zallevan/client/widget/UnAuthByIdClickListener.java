/*
 * Click listener that always opens the layout's id-based un-auth dialog for its index, with no
 * disabled or admin check, passing the TextView's text as read at click time.
 */
package com.zallevan.client.widget;

import android.view.View;
import android.widget.TextView;

class UnAuthByIdClickListener implements View.OnClickListener {
        final AuthLayout layout;
        final int index;
        final TextView textView;

        UnAuthByIdClickListener(AuthLayout authLayout, int index, TextView textView) {
            layout = authLayout;
            this.index = index;
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            layout.showUnAuthDialogById(index, textView.getText().toString());
        }
    }
