package com.xh.sdk.widget.roundview;

import android.content.Context;

public class FileUtil {
    /**
     * Resource id by type ("layout", "id", ...) and name in the app package; 0 when absent.
     */
    public static int getResIdFromFileName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
