/*
 * Wraps a native GL renderer allocated in the constructor. Frames come either from a Surface over
 * a SurfaceTexture bound to a freshly generated external texture, or from a ByteBuffer given to
 * each draw. Nothing is drawn until setOutputSurface has run, and drawAndSwap draws and then swaps
 * buffers. destroy releases the input objects, then the output surface, then the native object.
 */
package com.cylara.acsdk.gles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.view.Surface;

import java.nio.ByteBuffer;

public class EglRender {

    /**
     * Input surface
     */
    protected Surface surface;

    /**
     * Input surface texture
     */
    protected SurfaceTexture surfaceTexture;
    protected int textureId;
    /**
     * Tracks whether setOutputSurface has run since the last releaseOutputSurface; draw returns
     * false while it is unset.
     */
    protected boolean outputSurfaceSet;

    /**
     * Assigned once from nativeAlloc and fixed for the object's lifetime.
     */
    private final long mNativeHandle;

    public EglRender() {
        this(0L, 0);
    }

    public EglRender(long key, int config) {
        mNativeHandle = nativeAlloc(key, config);
    }

    public static native void nativeClassInit();

    private static native long nativeAlloc(long key, int config);

    public native long nativeGetSharedEglCore();

    protected native void nativeFree();

    public native void nativeSetInputFormat(int format);

    public native void nativeSetTexInfo(int width, int height, int stride, int type);

    public native void nativeDumpTexture(String path, int type);

    public native void nativeSetOutputSurface(Surface surface, int width, int height);

    public native void nativeMakeCurrent();

    public native boolean nativeDrawTex(int target, int textureId, int flags);

    public native boolean nativeDrawBuffer(ByteBuffer buffer, int flags);

    public native boolean nativeSwapBuffers();

    public native void nativeReleaseOutputSurface();

    public void destroy() {
        releaseResources();
        releaseOutputSurface();
        nativeFree();
    }

    public void releaseResources() {
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        // glGenTextures never hands out name 0, so 0 marks no texture; deleting a texture needs a
        // current GL context on this thread.
        if (textureId > 0) {
            GlTextureUtil.deleteTexture(textureId);
            textureId = 0;
        }
    }

    public void releaseOutputSurface() {
        nativeReleaseOutputSurface();
        outputSurfaceSet = false;
    }

    public Surface createInputSurface(boolean isSurfaceTexture) {
        if (isSurfaceTexture) {
            textureId = GlTextureUtil.generateTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            return surface = new Surface(surfaceTexture);
        }
        return null;
    }

    public void setOutputSurface(Surface surface, int width, int height) {
        nativeSetOutputSurface(surface, width, height);
        outputSurfaceSet = true;
    }

    public void setTexInfo(int width, int height, int stride, int type) {
        nativeSetTexInfo(width, height, stride, type);
    }

    public boolean drawAndSwap(ByteBuffer buffer, int textureType) {
        // The && short-circuits, so buffers are swapped only when draw returned true.
        return draw(buffer, textureType) && nativeSwapBuffers();
    }

    public boolean draw(ByteBuffer buffer, int textureType) {
        if (!outputSurfaceSet) return false;
        // On the texture path the buffer argument is ignored and may be null; updateTexImage must
        // run before the draw so the texture holds the latest frame.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            return nativeDrawTex(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, textureType);
        } else {
            return nativeDrawBuffer(buffer, textureType);
        }
    }

    public void setInputFormat(int pixelFormat) {
        nativeSetInputFormat(pixelFormat);
    }
}
