/*
 * Forwards events to a video codec's bindView: a View is bound as-is, and any other event,
 * including null, binds null.
 */
package com.cylara.acsdk.media.codec;

import android.view.View;

import com.cylara.acsdk.media.ParameterSink;

class ViewAdapter implements ParameterSink {
    final VideoCodec listener;

    ViewAdapter(VideoCodec listener) {
        this.listener = listener;
    }

    @Override
    public void execute(Object event) {
        if (event instanceof View) {
            listener.bindView((View) event);
        } else {
            listener.bindView((View) null);
        }
    }
}
