/*
 * Base for encoders built on Android MediaCodec, driven by numbered messages on a handler.
 * configure reads whether to use synchronous mode and posts message 100 to resume. start posts
 * 102, which starts the codec and, in synchronous mode, caches the buffer arrays and posts 110 to
 * begin a drain loop that re-posts itself until paused or stopRequested is set; in callback mode a
 * CodecCallback is attached at configure time instead. Encoded output goes through handleOutput,
 * which holds back media frames until the owner has accepted a config frame.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.MediaCameraHelper;
import com.cylara.utils.DumpFile;
import com.cylara.utils.LogFacade;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class MediaCodecEncoder extends CodecComponent {

    /**
     * One instance is reused and reset for every media and config sample passed to the owner.
     */
    protected final StreamSample sample = new StreamSample();
    protected final DumpFile dumpFile = new DumpFile();
    /**
     * Indices of free input buffers; queuePendingInput polls one per call, and resetState and
     * resume clear them so indices from an earlier codec run are not reused.
     */
    protected final BlockingQueue<Integer> pendingInputs = new LinkedBlockingQueue<>();
    /**
     * Reused by each drainOutputBuffers call rather than allocated per call.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    protected Clock clock;
    /**
     * Forces synchronous MediaCodec mode instead of callbacks.
     */
    protected boolean syncMode;
    /**
     * Set from the owner's result when a config frame is sent; while false, handleOutput resends
     * the stored config frame instead of passing media frames, and resume clears it.
     */
    protected boolean configSent;

    /**
     * Attributes for synchronous
     */
    protected ByteBuffer[] inputBuffers;
    protected ByteBuffer[] outputBuffers;

    protected abstract void releaseOutput(final MediaCodec codec, final int index);

    protected abstract void fillInputBuffer(int index, ByteBuffer input, byte[] source, int length);

    protected abstract void stopCodec();

    public MediaCodecEncoder(final String name, final int type, final Filter owner) {
        super(name, type, owner);
        // Every outgoing sample is tagged with this component's type as its track id.
        sample.trackId = this.type;
    }

    @Override
    protected void onThreadStart() {
        // The codec is created when the handler thread starts and released when it stops, so it
        // exists only while that thread runs.
        codec = createEncoder(getMimeType());
    }

    @Override
    protected void onThreadStop() {
        // resetState runs first: it sets paused and stopRequested, which stops the drain loop, and
        // flushes the codec before it is released.
        resetState();
        releaseCodec(name, codec);
        dumpFile.close();
        codec = null;
    }

    protected final boolean configureFromBundle(final Bundle config) {
        return configureCodec(new MediaInfo().fromBundle(type, config), config);
    }

    protected final MediaCodec.Callback createCallback() {
        return new CodecCallback(this);
    }

    /**
     * Simply reset codec
     */
    protected void resetState() {
        endOfStream = false;
        paused = true;
        stopRequested = true;
        ((Buffer) buffer).position(0).limit(0);
        // The stored config buffer was just emptied to limit 0; queued input indices are dropped
        // too, since the flush below invalidates them.
        pendingInputs.clear();
        flushCodec(name, codec);
        outputBuffers = null;
        inputBuffers = null;
    }

    /**
     * Sets MediaCodec's request-sync parameter so the running encoder produces a sync frame soon.
     */
    protected void requestSync() {
        final Bundle p = new Bundle();
        p.putInt("request-sync", 0);
        setCodecParameters(name, codec, p);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Each known code runs one step and logs any exception instead of rethrowing it, so the
        // handler keeps running; unknown codes return false.
        switch (msg.what) {
            case 101:
                try {
                    resetState();
                } catch (final Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                }
                break;
            case 110:
                try {
                    drainOutputBuffers(codec);
                } catch (final Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                }
                break;
            case 100:
                try {
                    resume();
                } catch (final Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                }
                break;
            case 102:
                try {
                    startCodec();
                } catch (final Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                }
                break;
            case 103:
                try {
                    stopCodec();
                } catch (final Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Starts a new run: clears input indices and both stop flags, and clears configSent so a
     * config frame must be accepted again before any media frame.
     */
    protected boolean resume() {
        pendingInputs.clear();
        paused = false;
        stopRequested = false;
        configSent = false;
        return true;
    }

    protected void startCodec() {
        endOfStream = true;
        // Track counters and the clock are reset here; stampPerf later converts presentation times
        // against this clock.
        track.reset();
        clock = Clock.start();
        CodecComponent.startCodec(name, codec);
        // Only synchronous mode caches buffer arrays, which queueInput and drainOutputBuffers
        // index, and posts 110 to start draining.
        if (syncMode) {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            sendWhat(109);
            sendWhat(110);
        }
    }

    @Override
    public final void release() {
        // The flags are set before the parent release so a pending drain pass stops re-posting
        // itself.
        paused = true;
        stopRequested = true;
        super.release();
    }

    @Override
    public final void start() {
        sendWhat(102);
    }

    protected final void queueInput(final byte[] input, final int length) {
        if (inputBuffers == null || input.length <= 0) {
            return;
        }
        // Waits up to 2,000,000 microseconds (two seconds) for a free input buffer; a negative
        // result, such as a timeout, drops this input.
        final int inputIndex = codec.dequeueInputBuffer(2000000L);
        if (inputIndex >= 0 && inputIndex < inputBuffers.length) {
            fillInputBuffer(inputIndex, inputBuffers[inputIndex], input, length);
        }
    }

    /**
     * queueInputBuffer
     */
    protected final void queuePendingInput(final byte[] input, final int length) {
        // With no free index or a zero length the input is dropped, not held for later.
        if (pendingInputs.isEmpty() || length <= 0) {
            return;
        }
        final int inputIndex = pendingInputs.poll();
        fillInputBuffer(inputIndex, codec.getInputBuffer(inputIndex), input, length);
    }

    protected final boolean configureCodec(final MediaInfo mediaInfo,
                                           final Bundle config) {
        // MediaCodec requires the callback to be set before configure for asynchronous operation.
        if (!syncMode) {
            setCodecCallback(name, codec, createCallback());
        }
        return MediaCameraHelper.configureAacEncoder(codec, mediaInfo, config);
    }

    @Override
    public void configure(final Bundle config) {
        super.configure(config);

        // A missing key reads as false, so callback mode is the default.
        syncMode = this.config.getBoolean("mediaCodecForceSyncMode");
        sendWhat(100);
        AcsConfigEx.nativeSetEncodeType(type, "MediaCodec" + (syncMode ? "-sync" : "-async"));
    }

    protected final void drainOutputBuffers(final MediaCodec codec) {
        final MediaCodec.BufferInfo bInfo = bufferInfo;
        // Waits up to 100,000 microseconds (0.1 s) for one output event, handles it, then re-posts
        // 110, so other messages can run between passes.
        final int outputIndex = codec.dequeueOutputBuffer(bInfo, 100000L);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // try again later
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            final MediaFormat mediaFormat = this.codec.getOutputFormat();
            LogFacade.logInfo(name, logTag + "INFO_OUTPUT_FORMAT_CHANGED: " + mediaFormat);
            // New output formats reach the owner as an onOutputFormatChanged event.
            owner.dispatch("onOutputFormatChanged", mediaFormat);
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // The cached array is refreshed so later output indices map to the codec's current
            // buffers.
            outputBuffers = codec.getOutputBuffers();
        } else if (outputIndex >= 0) {
            handleOutput(bInfo, outputBuffers[outputIndex]);
            // Released after handleOutput returns, with render false since encoded output is not
            // displayed.
            codec.releaseOutputBuffer(outputIndex, false);
        }

        if (paused || stopRequested) {
            return;
        }
        sendWhat(110);
    }

    /**
     * Returns the first YUV420 semi-planar or planar format in the encoder's own order, or
     * semi-planar when none matches or no capabilities are found; for a list of flexible, planar,
     * semi-planar it returns planar.
     */
    protected int selectColorFormat(final String mimeType) {
        final MediaCodecInfo.CodecCapabilities cc = CodecComponent.findCodecCapabilities(mimeType, true);
        if (cc != null) {
            String sb = "colorFormats = ";
            for (int j = 0; j < cc.colorFormats.length; j++) {
                sb += cc.colorFormats[j] + ", ";
            }
            // The trailing comma and space are cut before logging.
            LogFacade.logInfo(name, sb.substring(0, sb.length() - 2));

            for (int j = 0; j < cc.colorFormats.length; j++) {
                if (cc.colorFormats[j] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                        || cc.colorFormats[j] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    return cc.colorFormats[j];
                }
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    protected final void handleOutput(final MediaCodec.BufferInfo bInfo,
                                      final ByteBuffer encodedData) {
        ((Buffer) encodedData).position(bInfo.offset).limit(bInfo.offset + bInfo.size);

        // Dumps only the valid range set above, and only when a dump file is open.
        if (dumpFile.isOpen()) {
            dumpFile.write(encodedData);
        }

        // Subtype 3 marks config data and 1 a key frame, as used below and in sendConfigFrame.
        final int subtype = mediaTypeFromFlags(bInfo.flags);
        // Config data is copied into the component's own buffer, with mark and reset leaving the
        // source position unchanged, so it can be resent whenever configSent is still false.
        if (subtype == 3) {
            LogFacade.logInfo(name, "CONFIG_FRAME=" + encodedData.remaining());
            ((Buffer) buffer).clear();
            ((Buffer) encodedData).mark();
            ((Buffer) buffer.put(encodedData)).flip();
            ((Buffer) encodedData).reset();
            sendConfigFrame(bInfo);
        } else {
            if (subtype == 1) {
                LogFacade.logInfo(name, "KEY_FRAME=" + encodedData.remaining());
            }
            // A media frame arriving before the owner accepted a config frame triggers a resend of
            // the stored one and is itself dropped.
            if (!configSent) {
                sendConfigFrame(bInfo);
                return;
            }

            // Paused output is dropped only after the config check, so configSent can still become
            // true while paused.
            if (paused) {
                return;
            }

            sample.reset();
            sample.data = encodedData;
            sample.subtype = subtype;
            stampPerf(sample.perf, bInfo);
            // Config-type samples still go to the owner but are not counted in track statistics.
            if (!sample.isConfigFrame()) {
                track.countOut();
                track.onSample(sample);
            }
            owner.process(sample);
        }
    }

    /**
     * Same steps as configureCodec, but configures through the AVC helper instead of the AAC one.
     */
    protected final boolean configureCodecSync(final MediaInfo mediaInfo,
                                               final Bundle config) {
        if (!syncMode) {
            setCodecCallback(name, codec, createCallback());
        }
        return MediaCameraHelper.configureAvcEncoder(codec, mediaInfo, config);
    }

    /**
     * Sends whatever the component buffer holds, which is the last config data copied in
     * handleOutput; the owner's result decides whether media frames may follow.
     */
    protected final void sendConfigFrame(final MediaCodec.BufferInfo bufferInfo) {
        sample.reset();
        sample.data = buffer;
        sample.subtype = 3;
        // Without a positive timestamp the sample is stamped with the current time and perf values
        // 1 and 2, as in stampPerf's fallback.
        if (bufferInfo.presentationTimeUs > 0) {
            stampPerf(sample.perf, bufferInfo);
        } else {
            sample.perf.ticks[0] = Clock.now();
            AcsBackend.getInstance().setPerfValue(sample.perf, 1);
            AcsBackend.getInstance().setPerfValue(sample.perf, 2);
        }

        configSent = owner.process(sample);
        if (!configSent) {
            LogFacade.logError(name, "AcsPlayer.send(CONFIG_FRAME) failed");
        }
    }

    protected final void stampPerf(final AcsStatistic.AcsPerf perf,
                                   final MediaCodec.BufferInfo bufferInfo) {
        // The microsecond presentation time becomes milliseconds and then clock ticks, e.g.
        // 1,500,000 µs gives 1500 ms for clock.toTicks; clock must already be set by startCodec.
        if (bufferInfo.presentationTimeUs > 0) {
            final long ptsMs = bufferInfo.presentationTimeUs / 1000;
            perf.ticks[0] = Clock.now();
            perf.ticks[1] = clock.toTicks(ptsMs);
            AcsBackend.getInstance().setPerfValue(perf, 2);
        } else {
            perf.ticks[0] = Clock.now();
            AcsBackend.getInstance().setPerfValue(perf, 1);
            AcsBackend.getInstance().setPerfValue(perf, 2);
        }
    }

    @Override
    public boolean process(final Object input) {
        // The base class takes no input here and always reports false.
        return false;
    }
}
