/*
 * Parameter sink that passes a View to the host's attachView and turns any other value, including
 * null, into a detach.
 */
package com.cylara.acsdk.media.capture;

import android.view.View;

import com.cylara.acsdk.media.ParameterSink;

class PreviewViewSetter implements ParameterSink {
    final CameraViewInput host;

    PreviewViewSetter(CameraViewInput binder) {
        host = binder;
    }

    @Override
    public void execute(Object value) {
        if (value instanceof View) {
            host.attachView((View) value);
        } else {
            host.attachView(null);
        }
    }
}
