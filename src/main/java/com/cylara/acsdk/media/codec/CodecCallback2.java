/*
 * Asynchronous MediaCodec callback that works on the owning decoder's shared state. Errors become
 * reset requests. Free input indices either carry the stored config frame or wait in the queue
 * that queueAsyncInput polls. Decoded output goes to onOutputBuffer and is then released.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.cylara.acsdk.core.AcsCore;
import com.cylara.utils.LogFacade;
import zennorio.sdk.core.player.StreamListener;

import java.nio.ByteBuffer;

class CodecCallback2 extends MediaCodec.Callback {
    final MediaCodecDecoder owner;

    CodecCallback2(MediaCodecDecoder value) {
        owner = value;
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        LogFacade.logInfo(owner.name, owner.logTag + "onError: " + e.toString());
        owner.requestReset();
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        try {
            // While no config frame is marked and the stored copy holds bytes, the free index is
            // used to inject that copy, so the codec gets it before any sample.
            if (!owner.hasConfigFrame() && owner.buffer.remaining() > 0) {
                // Queue the stored config frame before any other input.
                final ByteBuffer inputBuffer = owner.codec.getInputBuffer(index);
                inputBuffer.clear();
                inputBuffer.put(owner.buffer);
                // put drained the stored buffer, so flip sets its position back to 0 with the same
                // limit, keeping the bytes ready for injection after a later reset.
                owner.buffer.flip();
                final int remaining = inputBuffer.position();

                owner.mediaType |= 2;
                LogFacade.logInfo(owner.name, owner.logTag + "injectConfigFrame " + remaining);
                owner.codec.queueInputBuffer(index, 0, remaining, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            } else {
                owner.inputBufferQueue.add(index);
            }
        } catch (Exception e) {
            LogFacade.logError(owner.name, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            if (!owner.stopRequested) {
                final ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                owner.track.countOut();

                owner.outputCount++;
                owner.onOutputBuffer(outputBuffer, info);

                // The codec renders the buffer to its surface only for video (type 2).
                codec.releaseOutputBuffer(index, owner.isVideo());
                // renderNotified limits the switch notification to the first released output after
                // onThreadStart cleared the flag.
                if (!owner.renderNotified && AcsCore.isSwitchEnabled(owner.type) && owner.listener != null) {
                    final StreamListener target = owner.listener;
                    owner.renderNotified = true;
                    target.onSwitchChanged(true);
                }
            }
        } catch (Exception e) {
            LogFacade.logError(owner.name, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        LogFacade.logInfo(owner.name, owner.logTag + "INFO_OUTPUT_FORMAT_CHANGED: " + format);
        owner.onOutputFormat(format);
    }
}
