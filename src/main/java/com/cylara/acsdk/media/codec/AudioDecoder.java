/*
 * Audio decoder on the shared MediaCodec decoder base, as track type 1. Setup configures the codec
 * from the stored format. A reset releases the codec, reuses or recreates it, and sets it up again
 * while the resetting flag holds back input and further resets.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.LogFacade;

public final class AudioDecoder extends MediaCodecDecoder {
    public AudioDecoder(Filter owner) {
        super("MCAudioDecoder", 1, owner);
    }

    @Override
    protected boolean setupCodec(Bundle format) {
        return startCodec(format);
    }

    @Override
    protected void resetCodec() {
        LogFacade.logInfo(name, "[handleResetCodec] enter.");
        // While this is true, input calls refuse samples and non-forced reset requests are only
        // logged.
        resetting = true;

        handleRelease();
        // If the codec cannot be reset in place, it is released and a new decoder is created for
        // the current MIME type before setup runs again.
        if (!CodecComponent.resetCodec(name, codec)) {
            LogFacade.logInfo(name, "re-create MediaCodec");
            CodecComponent.releaseCodec(name, codec);
            codec = CodecComponent.createDecoder(getMimeType());
        }
        handleSetup();

        resetting = false;
        LogFacade.logInfo(name, "[handleResetCodec] leave.");
    }

    @Override
    public void setPaused(boolean pause) {
        super.setPaused(pause);
        // In sync mode, resuming posts one more drain pass; the loop re-posts only while not
        // paused or stopped.
        if (!pause && syncMode) {
            sendWhat(104);
        }
    }
}
