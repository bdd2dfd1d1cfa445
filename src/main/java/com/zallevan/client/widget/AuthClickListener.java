/*
 * Click handler that passes the text it was built with, plus the TextView's current text, to
 * AuthLayout.showUnAuthDialogByToken.
 */
package com.zallevan.client.widget;

import android.view.View;
import android.widget.TextView;

class AuthClickListener implements View.OnClickListener {
    final AuthLayout layout;
    final String text;
    final TextView textView;

    AuthClickListener(AuthLayout layout,
                              String text,
                              TextView textView) {
        this.layout = layout;
        this.text = text;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The TextView is read on every click, so text typed after the listener was created is
        // what gets passed.
        layout.showUnAuthDialogByToken(text, textView.getText().toString());
    }
}
