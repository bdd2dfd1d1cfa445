/*
 * Ties the RtmpPlayerLayout's player to its surface lifecycle. Each surface creation logs and
 * calls initPlayer, and each destruction logs and calls deinitPlayer. Size changes are ignored.
 */
package com.cylara.acsdk.widget;

import android.view.SurfaceHolder;

import com.cylara.utils.LogFacade;

//SurfaceView生命周期回调
class SurfaceStateCallback implements SurfaceHolder.Callback {
    private final RtmpPlayerLayout layout;

    SurfaceStateCallback(RtmpPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        LogFacade.logInfo("RtmpPlayerLayout", "[surfaceCreated]" + surfaceHolder);
        layout.initPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        LogFacade.logInfo("RtmpPlayerLayout", "[surfaceDestroyed]" + surfaceHolder);
        // deinitPlayer runs inside surfaceDestroyed, before the callback returns, while the
        // surface is still valid.
        layout.deinitPlayer();
    }
}
