/*
 * Decodes straight onto a SurfaceView's surface, which getSurface2 returns from the holder. The
 * holder callbacks drive the codec: creation calls resetIfNeeded(true), any size change requests a
 * reset, and destruction sends message 101 when resetCount is at or below zero. Binding a view
 * whose surface is already valid requests a reset at once.
 */
package com.cylara.acsdk.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.codec.VideoCodec;
import com.cylara.utils.LogFacade;

public final class SurfaceViewPlayer extends VideoCodec implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;

    public SurfaceViewPlayer(Filter owner) {
        super("SurfaceViewPlayer", owner);
    }

    @Override
    protected Surface getSurface2() {
        // Null while no view is bound.
        return (surfaceView != null) ? surfaceView.getHolder().getSurface() : null;
    }

    @Override
    protected void bindView(View v) {
        if (v instanceof SurfaceView) {
            // Rebinding the same view does nothing; a different view first unbinds the old
            // holder's callback.
            if (v != surfaceView) {
                bindView((View) null);
                surfaceView = (SurfaceView) v;
                surfaceView.getHolder().addCallback(this);
                Surface surface = getSurface2();
                // A holder callback added after the surface exists does not receive surfaceCreated
                // for it, so the reset is requested here.
                if (surface != null && surface.isValid()) {
                    requestReset();
                }
            }
        } else if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogFacade.logInfo(name, "surfaceCreated()");
        resetIfNeeded(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        LogFacade.logErrorFormatted(name, "surfaceChanged(%d, %d)", w, h);
        // Every size change requests a reset, even when the size is unchanged.
        requestReset();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogFacade.logInfo(name, "surfaceDestroyed(), resetCount:" + resetCount);
        if (resetCount <= 0) {
            sendWhat(101);
        }
    }
}
