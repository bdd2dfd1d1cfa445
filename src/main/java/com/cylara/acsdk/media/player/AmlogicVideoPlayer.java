/*
 * Passes video samples straight to the Amlogic codec, handing each one to a FrameMonitor first.
 * configure resets the monitor and initialises the codec, and release frees the codec.
 */
package com.cylara.acsdk.media.player;

import android.os.Bundle;

import com.cylara.acsdk.codec.Amlogic;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseComponent;
import com.cylara.acsdk.media.FrameMonitor;

public final class AmlogicVideoPlayer extends BaseComponent {
    private final FrameMonitor player;

    public AmlogicVideoPlayer() {
        super("AmlogicVideoPlayer", 2, null);
        player = new FrameMonitor(name, type);
    }

    @Override
    public void release() {
        Amlogic.releaseCodec();
    }

    @Override
    public void configure(Bundle config) {
        super.configure(config);
        player.reset();
        Amlogic.initCodec();
    }

    @Override
    public boolean process(Object obj) {
        StreamSample sample = (StreamSample) obj;
        // The monitor sees each sample before injection, whatever inject then returns.
        player.onSample(sample);
        return Amlogic.inject(sample);
    }
}
