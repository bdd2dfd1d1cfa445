/*
 * Binds a SurfaceView to the GL player. bindView and the SurfaceHolder callbacks turn a usable
 * surface into message 105, carrying the surface and its size, and surface destruction into
 * message 106; the base class handles both on its thread. Only one view is bound at a time, and
 * binding a new one unregisters the old.
 */
package com.cylara.acsdk.media.player;

import android.graphics.Rect;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.Filter;
import com.cylara.utils.LogFacade;

public final class GlSurfaceViewPlayer extends GlPlayerBase implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;

    public GlSurfaceViewPlayer(Filter owner) {
        super("GLSurfaceViewPlayer", owner);
    }

    @Override
    void postCurrentSurface() {
        // Called from onThreadStart and after binding a view, so a surface that is already valid
        // is delivered without waiting for a holder callback; an invalid surface waits for
        // surfaceChanged.
        if (surfaceView != null) {
            Surface surface = surfaceView.getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                Rect size = surfaceView.getHolder().getSurfaceFrame();
                send(Message.obtain(null, 105, size.width(), size.height(), surface));
            }
        }
    }

    @Override
    protected void bindView(View v) {
        if (v instanceof SurfaceView) {
            // Rebinding the same view does nothing; a different view first goes through the null
            // branch so the old holder stops calling back.
            if (v != surfaceView) {
                bindView((View) null);
                surfaceView = (SurfaceView) v;
                surfaceView.getHolder().addCallback(this);
                postCurrentSurface();
            }
        } else if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogFacade.logInfo(name, "surfaceCreated()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        LogFacade.logErrorFormatted(name, "surfaceChanged(%d, %d)", w, h);
        // Passes the size reported by the callback rather than the holder's frame.
        send(Message.obtain(null, 105, w, h, holder.getSurface()));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogFacade.logInfo(name, "surfaceDestroyed()");
        // Message 106 makes the GL thread release the renderer's output surface.
        sendWhat(106);
    }
}
