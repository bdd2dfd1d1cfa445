/* Stand-in for the publisher SDK core's thread helper: getUi() posts to the main thread. */
package com.torritor.sy.sdk.core.utils.sync;

import android.os.Handler;
import android.os.Looper;

public final class SyHandler {
    private final Handler handler;

    private SyHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public static SyHandler getUi() {
        return new SyHandler(Looper.getMainLooper());
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }
}
