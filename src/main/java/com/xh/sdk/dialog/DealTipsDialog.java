package com.xh.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * Pay result tips. SDKManager.handlePayCallBack builds one for each result but never shows it,
 * so it holds no content.
 */
public class DealTipsDialog extends Dialog {
    public DealTipsDialog(Activity activity) {
        super(activity);
    }
}
