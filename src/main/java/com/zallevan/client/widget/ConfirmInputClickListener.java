/*
 * Click listener that always opens the layout's auth dialog, passing the stored text as the key
 * and the TextView's contents as read at click time.
 */
package com.zallevan.client.widget;

import android.view.View;
import android.widget.TextView;

 class ConfirmInputClickListener implements View.OnClickListener {
        final AuthLayout layout;
        final String text;
        final TextView view;

     ConfirmInputClickListener(AuthLayout authLayout, String text, TextView textView) {
            layout = authLayout;
            this.text = text;
            view = textView;
        }

        @Override
        public void onClick(View v) {
            layout.showAuthDialog(text, view.getText().toString());
        }
    }
