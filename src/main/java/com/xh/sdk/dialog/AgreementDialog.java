package com.xh.sdk.dialog;

import android.content.Context;

/**
 * Agreement / privacy page opened from the login dialogs' links. It shows over the dialog that
 * opened it, outside DialogStack, so closing it returns there with the typed input kept.
 */
public class AgreementDialog extends WebDialog {
    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    public BaseDialog showDialog() {
        show();
        return this;
    }
}
