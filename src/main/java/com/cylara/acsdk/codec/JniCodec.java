/*
 * Java side of a native encoder or decoder. The constructor allocates a native handle for the
 * given type and direction. open and close dispatch on the encoding flag to the matching encoder
 * or decoder natives, while encode and decode call their native directly. The empty onStream and
 * onFrame hooks can be overridden by subclasses.
 */
package com.cylara.acsdk.codec;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

public abstract class JniCodec {

    public static native void nativeClassInit();
    public native void nativeFree();

    private static native long nativeAlloc(int type, boolean enc);

    private native boolean nativeEncOpen(MediaInfo src, MediaInfo dst, int pMaxJitterMs);
    private native boolean nativeEncEncode(FrameSample inframe);
    private native void nativeEncClose();
    private native boolean nativeEncSetInput(MediaInfo src);
    private native boolean nativeEncReqIframe();
    private native boolean nativeEncChangeProfile(MediaInfo profile);

    private native boolean nativeDecOpen(MediaInfo src, MediaInfo dst, int pMaxJitterMs);
    private native boolean nativeDecDecode(StreamSample inframe);
    private native void nativeDecClose();

    public JniCodec(int type, boolean enc) {
        encoding = enc;
        // The handle is fixed for the object's lifetime, and no Java code shown here reads it.
        mNativeHandle = nativeAlloc(type, enc);
    }

    public boolean open(MediaInfo src, MediaInfo dst, int pMaxJitterMs) {
        if (encoding) {
            return nativeEncOpen(src, dst, pMaxJitterMs);
        } else {
            return nativeDecOpen(src, dst, pMaxJitterMs);
        }
    }

    /**
     * Neither decode nor encode checks the encoding flag; each calls its native regardless of
     * direction.
     */
    public boolean decode(StreamSample inframe) {
        return nativeDecDecode(inframe);
    }

    public boolean encode(FrameSample inframe) {
        return nativeEncEncode(inframe);
    }

    /**
     * With bFree false the codec is only closed, and nativeFree must be called separately.
     */
    public void close(boolean bFree) {
        if (encoding) {
            nativeEncClose();
        } else {
            nativeDecClose();
        }
        if (bFree) {
            nativeFree();
        }
    }

    /**
     * Empty by default; subclasses override these to receive output samples.
     */
    protected void onStream(StreamSample frame) {
    }

    protected void onFrame(FrameSample frame) {
    }

    private final long mNativeHandle;
    private final boolean encoding;
}
