package com.xh.sdk.tools;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xh.sdk.SDKManager;

public class Utils {
    /**
     * Opens a server-given link (top message, exit dialog image) in the browser.
     */
    public static void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SDKManager.getInstance().getGameActivity().startActivity(intent);
    }
}
