/*
 * Relays surface lifecycle events to the CameraRecorder. Creation and destruction both send an
 * empty message with what 103, so one code covers both events, while size changes send nothing.
 */
package com.cylara.acsdk.media.capture;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final CameraRecorder owner;

    SurfaceCallback(CameraRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        owner.sendWhat(103);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.sendWhat(103);
    }
}
