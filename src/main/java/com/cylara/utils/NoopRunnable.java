/*
 * A Runnable whose run does nothing, for use wherever one is required.
 */
package com.cylara.utils;

final class NoopRunnable implements Runnable {
    @Override
    public void run() {

    }
}
