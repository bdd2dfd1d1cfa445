/*
 * Routes the owning encoder's MediaCodec callback events. Free input indices go to releaseOutput,
 * and filled output buffers go to handleOutput and are then released. Format changes are logged
 * and dispatched through the encoder's owner, and codec errors are logged.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.cylara.utils.LogFacade;

import java.nio.ByteBuffer;

class CodecCallback extends MediaCodec.Callback {

    final MediaCodecEncoder owner;

    CodecCallback(MediaCodecEncoder owner) {
        this.owner = owner;
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        LogFacade.logError(owner.name, e.toString());
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        try {
            // Once stopRequested is set, offered input indices are no longer passed on to the
            // encoder.
            if (!owner.stopRequested) {
                owner.releaseOutput(codec, index);
            }
        }
        catch (Exception e) {
            LogFacade.logError(owner.name, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            if (!owner.stopRequested) {
                final ByteBuffer buffer = codec.getOutputBuffer(index);
                owner.handleOutput(info, buffer);
                // The buffer is returned without rendering only after handleOutput has finished
                // with it, so the codec can refill it.
                codec.releaseOutputBuffer(index, false);
            }
        }
        catch (Exception e) {
            LogFacade.logError(owner.name, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        LogFacade.logInfo(owner.name, "onOutputFormatChanged() " + format);
        owner.owner.dispatch("onOutputFormatChanged", format);
    }
}
