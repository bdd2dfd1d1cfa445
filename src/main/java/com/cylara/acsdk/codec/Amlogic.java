/*
 * Static wrapper around a native codec's lifecycle and sample injection. initCodec and
 * releaseCodec run under the class lock and toggle an initialized flag, so repeated calls in the
 * same state do nothing; native return codes are only logged.
 */
package com.cylara.acsdk.codec;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.LogFacade;

public class Amlogic {

    // API
    public static void initCodec() {
        synchronized (Amlogic.class) {
            if (!initialized) {
                // The flag is set before the native calls, so a failing nativeInit still leaves
                // the codec marked initialized.
                initialized = true;

                final int errno = nativeInit();
                LogFacade.logInfo("Amlogic", "nativeInit()=" + errno);

                final int errno2 = nativeAudioVideoInit();
                LogFacade.logInfo("Amlogic", "nativeAudioVideoInit()=" + errno2);
            }
        }
    }

    public static void releaseCodec() {
        synchronized (Amlogic.class) {
            if (initialized) {
                initialized = false;

                // Teardown runs stop then uninit, mirroring the two init steps.
                final int errno = nativeStop();
                LogFacade.logInfo("Amlogic", "nativeStop()=" + errno);

                final int errno2 = nativeUninit();
                LogFacade.logInfo("Amlogic", "nativeUninit()=" + errno2);
            }
        }
    }

    public static boolean inject(StreamSample sample) {
        // A native result of 0 maps to true; this call takes no lock and does not check the
        // initialized flag.
        return nativeInject(sample) == 0;
    }

    // private API Implementation
    private static native int nativeInit();

    private static native int nativeAudioVideoInit();

    private static native int nativeStop();

    private static native int nativeUninit();

    private static native int nativeInject(StreamSample sample);

    // internal variable
    private static boolean initialized = false;
}
