/*
 * Declares native calls for a virtual device: static class setup, init and deinit for a device
 * type, sending a ByteBuffer to a device type, and injecting key events and InputTouch data, whose
 * touchValue starts at 100.
 */
package com.huawei.cph;

import java.nio.ByteBuffer;

public abstract class VmiDevice {
    private static native void nativeClassInit();

    private native int nativeInit(int deviceType, int devId);

    private native void nativeDeinit(int deviceType);

    native int nativeSend(int deviceType, ByteBuffer inputdata);

    static native int nativeInjectKeyData(int action, int keycode);

    static native int nativeInjectTouchData(InputTouch touch);

    static class InputTouch {
        public int touchValue = 100;

        static native void nativeClassInit();
    }
}
