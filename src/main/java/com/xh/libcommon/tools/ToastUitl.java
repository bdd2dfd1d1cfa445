package com.xh.libcommon.tools;

import android.widget.Toast;

import com.xh.libcommon.global.AppGlobals;

/**
 * 提示; call on the main thread.
 */
public class ToastUitl {

    public static void showShort(String message) {
        Toast.makeText(AppGlobals.getApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
