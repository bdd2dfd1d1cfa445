/*
 * Contract every chain member meets: lifecycle calls, per-frame process, and named commands
 * through dispatch.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

public interface Filter {

    void start();

    void stop();

    void release();

    void configure(Bundle bundle);

    boolean process(Object item);

    void dispatch(String method, Object parameter);

    void setPaused(boolean pause);
}
