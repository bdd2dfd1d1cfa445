/*
 * Decodes onto a TextureView through a Surface wrapped around its SurfaceTexture. Texture
 * callbacks drive the codec: availability calls resetIfNeeded(true), a size change requests a
 * reset, and destruction sends message 101 when resetCount is at or below zero. Each callback is
 * then forwarded to the owner filter when that filter is itself a SurfaceTextureListener, and on
 * destruction the owner's answer is returned.
 */
package com.cylara.acsdk.media.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.codec.VideoCodec;
import com.cylara.utils.LogFacade;

public final class TextureViewPlayer extends VideoCodec implements TextureView.SurfaceTextureListener {
    private TextureView textureView;
    /**
     * The owner filter when it implements the listener interface; set when a new view is bound and
     * cleared on unbind.
     */
    private TextureView.SurfaceTextureListener userListener;

    public TextureViewPlayer(Filter owner) {
        super("TextureViewPlayer", owner);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        LogFacade.logErrorFormatted(name, "onSurfaceTextureAvailable(%d, %d)", w, h);
        // The codec reacts first, and only then is the owner told.
        resetIfNeeded(true);
        if (userListener != null) {
            userListener.onSurfaceTextureAvailable(surface, w, h);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        LogFacade.logErrorFormatted(name, "onSurfaceTextureSizeChanged(%d, %d)", w, h);
        requestReset();
        if (userListener != null) {
            userListener.onSurfaceTextureSizeChanged(surface, w, h);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogFacade.logInfo(name, "onSurfaceTextureDestroyed(), resetCount:" + resetCount);
        if (resetCount <= 0) {
            sendWhat(101);
        }
        // Without an owner listener this returns true, which lets the TextureView release the
        // texture.
        return (userListener != null) ? userListener.onSurfaceTextureDestroyed(surface) : true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (userListener != null) {
            userListener.onSurfaceTextureUpdated(surface);
        }
    }

    @Override
    protected Surface getSurface2() {
        // Each call makes a new Surface, so the caller owns it and must release it; returns null
        // while no view is bound or the SurfaceTexture does not exist yet.
        Surface surface = null;
        if (textureView != null) {
            SurfaceTexture st = textureView.getSurfaceTexture();
            surface = (st != null) ? new Surface(st) : null;
        }
        return surface;
    }

    @Override
    protected void bindView(View v) {
        if (v instanceof TextureView) {
            // Rebinding the same view does nothing; a different view first clears the old view's
            // listener and the owner forwarding.
            if (v != textureView) {
                bindView((View) null);
                textureView = (TextureView) v;
                textureView.setSurfaceTextureListener(this);
                // The owner is checked only when a new view is bound.
                if (owner instanceof TextureView.SurfaceTextureListener) {
                    userListener = (TextureView.SurfaceTextureListener) owner;
                }
                Surface surface = getSurface2();
                // A texture that already exists will not fire onSurfaceTextureAvailable for the
                // new listener, so the reset is requested here.
                if (surface != null && surface.isValid()) {
                    requestReset();
                }
                // The surface was made only for this check and is released at once.
                if (surface != null) {
                    surface.release();
                }
            }
        } else if (textureView != null) {
            // Any value that is not a TextureView, null included, stops callbacks from the old
            // view and ends forwarding to the owner.
            textureView.setSurfaceTextureListener(null);
            userListener = null;
            textureView = null;
        }
    }
}
