/*
 * Implements ILog by forwarding each of its four levels, with tag and message unchanged, to the
 * matching android.util.Log call.
 */
package com.cylara.utils;

import android.util.Log;

final class AndroidLogger implements ILog {

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
