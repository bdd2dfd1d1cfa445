/*
 * Shared base for decoders built on Android MediaCodec, driven by thread callbacks and a message
 * handler. onThreadStart creates the codec, and configure posts message 100 so handleSetup
 * configures and starts it. process feeds samples either synchronously (dequeueInputBuffer plus a
 * self-reposting drain on message 104) or asynchronously (indices from CodecCallback2 through
 * inputBufferQueue). Failures lead to requestReset, which posts message 103 to run resetCodec.
 * perfQueue pairs each queued input's perf record with the next output in order.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BufferPool;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.MediaCameraHelper;
import com.cylara.utils.LogFacade;
import zennorio.sdk.core.player.StreamListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class MediaCodecDecoder extends CodecComponent {
    /**
     * Reused for every decoded output: onOutputFormat fills its format fields, and onOutputBuffer
     * swaps in data and perf before each hand-off to the owner.
     */
    protected final FrameSample frameSample = new FrameSample();
    /**
     * FIFO of perf records, one per queued non-config input. attachPerf takes the oldest for each
     * output, and dropPerfQueue flushes them all.
     */
    protected final Queue<AcsStatistic.AcsPerf> perfQueue = new LinkedBlockingQueue<>();
    /**
     * Free input indices that CodecCallback2 delivers in async mode, consumed by queueAsyncInput.
     */
    final BlockingQueue<Integer> inputBufferQueue = new LinkedBlockingQueue<>();
    protected StreamListener listener;
    protected boolean syncMode;
    protected boolean renderNotified;
    protected boolean needKeyFrame;
    /**
     * Set while resetCodec runs or a reset message is pending. Input is refused and non-forced
     * resets are ignored.
     */
    protected boolean resetting;
    /**
     * Guards the hand-off between queueSyncInput, which waits for the input buffer array, and
     * handleSetup, which fills it and notifies.
     */
    private final Object lock = new Object();
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * True only while queueSyncInput waits on lock, so handleSetup and stop notify only when a
     * caller is waiting.
     */
    private boolean waitingForInput;
    /**
     * Thread start time, used by handleSetup to report how long the video start took while nothing
     * has been decoded.
     */
    protected long startTimeMs;
    /**
     * Outputs since thread start. Both output paths increment it before calling onOutputBuffer.
     */
    protected long outputCount;

    public MediaCodecDecoder(String name, int type, Filter owner) {
        super(name, type, owner);
    }

    @Override
    protected void onThreadStart() {
        startTimeMs = SystemClock.uptimeMillis();
        outputCount = 0L;
        // Makes up to three attempts to create the decoder, with a garbage collection and a
        // one-second pause between them. An interrupt ends the attempts early.
        for (int attempts = 0; attempts < 3; attempts++) {
            if (Thread.interrupted()) {
                break;
            }

            codec = createDecoder(getMimeType());
            if (codec != null) {
                break;
            }

            try {
                LogFacade.logInfo(name, " -- System.gc() --");
                System.gc();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception ignored) {
            }
        }

        // Without a codec the component marks itself paused and stopped, so input is refused and
        // no reset is scheduled.
        if (codec == null) {
            paused = true;
            stopRequested = true;
            return;
        }

        // Tells the listener nothing is rendered yet and clears renderNotified, so the first
        // output sends the matching true.
        if (AcsCore.isSwitchEnabled(type)) {
            final StreamListener target = listener;
            if (target != null) {
                renderNotified = false;
                target.onSwitchChanged(false);
            }
        }
    }

    @Override
    protected void onThreadStop() {
        // Stops the codec and drops pending input state before the codec is released and the field
        // cleared.
        handleRelease();
        BufferPool.drainQueue(perfQueue);

        CodecComponent.releaseCodec(name, codec);
        codec = null;
    }

    /**
     * Builds this track's MediaInfo from format and configures the codec as an audio decoder;
     * AudioDecoder's setupCodec calls it.
     */
    protected final boolean startCodec(Bundle format) {
        return openMediaCodec(new MediaInfo().load(type, format), format);
    }

    /**
     * Empties perfQueue, recording each pending record with marker 5 and returning it to the pool.
     * It runs on failed input and on release, where the records can no longer be paired with an
     * output.
     */
    protected final void dropPerfQueue() {
        LogFacade.logWarn(name, "-- dropPerfQueue --");
        for (; ; ) {
            AcsStatistic.AcsPerf perf = perfQueue.poll();
            if (perf == null) {
                break;
            }

            AcsBackend.getInstance().recordPerf(
                    type, perf, 5);
            BufferPool.releasePerf(perf);
        }
    }

    protected final MediaCodec.Callback createCodecCallback() {
        return new CodecCallback2(this);
    }

    protected void handleRelease() {
        LogFacade.logInfo(name, logTag + "[handleRelease] enter");

        // Clearing the indices and the frame bits makes input after the next setup again wait for
        // a config or key frame, and lets the stored config frame be injected again.
        inputBufferQueue.clear();
        endOfStream = false;

        mediaType = 0;
        outputBuffers = null;
        // A null input array makes queueSyncInput wait until the next handleSetup fills it.
        inputBuffers = null;

        CodecComponent.stopCodec(name, codec);

        dropPerfQueue();

        LogFacade.logInfo(name, logTag + "[handleRelease] leave");
    }

    @Override
    public boolean handleMessage(Message message) {
        // 100 sets up and starts the codec, 101 releases it, 103 resets it, and 104 runs one sync
        // drain pass. Other codes return false as unhandled.
        switch (message.what) {
            case 100:
                try {
                    if (!handleSetup()) {
                        requestReset();
                    }
                } catch (Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                    requestReset();
                }
                return true;

            case 101:
                try {
                    handleRelease();
                } catch (Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                }
                return true;

            case 103:
                try {
                    resetCodec();
                } catch (Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                    // A failed reset forces another one, even while paused or already resetting.
                    resetIfNeeded(true);
                }
                return true;

            case 104:
                try {
                    drainOutput(codec);
                } catch (Exception e) {
                    LogFacade.logError(name, e.toString());
                    e.printStackTrace();
                    // An exception stops the 104 re-posting, because drainOutput never reaches its
                    // sendWhat, and asks for a reset instead.
                    requestReset();
                }
                return true;
        }

        return false;
    }

    protected boolean handleSetup() {
        LogFacade.logInfo(name, logTag + "[handleSetup] enter");

        inputBufferQueue.clear();
        track.reset();
        mediaType = 0;

        // setupCodec configures the codec from config, and only on success is the codec started.
        boolean result = setupCodec(config);
        if (result) {
            result = CodecComponent.startCodec(name, codec);
            if (result) {
                endOfStream = true;
                // For video, a start asks the backend for an I-frame and, while nothing has been
                // decoded, reports the time since thread start.
                if (type == 2) {
                    AcsBackend.getInstance().requestIframe();
                    if (outputCount == 0) {
                        AcsStatistic.nativeStatsStreaming(5, SystemClock.uptimeMillis() - startTimeMs);
                    }
                }

                // Sync mode caches the buffer arrays, starts the drain loop, and wakes an input
                // call that waits for the arrays.
                if (syncMode) {
                    inputBuffers = codec.getInputBuffers();
                    outputBuffers = codec.getOutputBuffers();
                    sendWhat(104);

                    if (waitingForInput) {
                        synchronized (lock) {
                            LogFacade.logInfo(name, "mLock.notify()");
                            lock.notify();
                        }
                    }
                }
            }
        }

        LogFacade.logInfo(name, logTag + "[handleSetup] leave, result=" + result);
        return result;
    }

    protected void onInputError(String message, StreamSample sample) {
    }

    protected abstract boolean setupCodec(Bundle format);

    /**
     * mediaType value 2 means a config frame was queued since the last setup; value 1 (below)
     * means a key frame was.
     */
    protected boolean hasConfigFrame() {
        return (mediaType & 2) == 2;
    }

    protected boolean hasKeyFrame() {
        return (mediaType & 1) == 1;
    }

    protected abstract void resetCodec();

    protected boolean isVideo() {
        return type == 2;
    }

    /**
     * Non-forced: ignored when stopping, when there is no codec, while paused, or while a reset is
     * already under way.
     */
    public final void requestReset() {
        resetIfNeeded(false);
    }

    @Override
    public final void release() {
        // Marking paused and stopped before the base release makes input calls and reset requests
        // bail out.
        paused = true;
        stopRequested = true;
        super.release();
    }

    protected final void resetIfNeeded(boolean force) {
        if (!stopRequested && codec != null) {
            if (paused && !force) {
                return;
            }

            if (resetting && !force) {
                LogFacade.logWarn(name, "--- already resetting ---");
            } else {
                // The reset runs 100 ms later through message 103, and resetting reflects whether
                // that message is still pending.
                sendWhatDelayed(103, 100L);
                resetting = hasPendingMessage(103);
            }
        }
    }

    /**
     * Does nothing: the codec is created in onThreadStart and started by handleSetup.
     */
    @Override
    public final void start() {
    }

    protected final boolean queueAsyncInput(StreamSample sample) {
        // Config frames are stored before the state checks, so a later setup can inject them even
        // when this call refuses the sample.
        if (sample.isConfigFrame()) {
            sample.copyTo(buffer);
        }

        if (paused || stopRequested || resetting) {
            return false;
        }

        // Until a config frame (audio) or key frame (video) has been queued, other samples are
        // refused here.
        if (!canAcceptSample(sample)) {
            onInputError("asyncInputError-1:", sample);
            return false;
        }

        Integer oldIndex;
        try {
            // Waits up to 2 s for the callback to supply a free input index.
            oldIndex = inputBufferQueue.poll(2000, TimeUnit.MILLISECONDS);
            if (oldIndex == null) {
                onInputError("asyncInputError-2:", sample);
                return false;
            }
        } catch (Exception e) {
            onInputError("asyncInputError-3:", sample);
            return false;
        }

        // The state is checked again because a pause, stop or reset may have happened during the
        // wait.
        if (paused || stopRequested || resetting) {
            return false;
        }

        if (sample.isConfigFrame()) {
            mediaType |= 2;
            LogFacade.logInfo(name, logTag + "CONFIG_FRAME=" + sample.data.remaining());
        } else if (sample.isKeyFrame()) {
            needKeyFrame = false;
            mediaType |= 1;
            LogFacade.logInfo(name, logTag + "KEY_FRAME=" + sample.data.remaining());
        }

        // Only non-config samples count as track input.
        if (!sample.isConfigFrame()) {
            track.onSample(sample);
            track.countIn();
        }

        ByteBuffer inputBuffer = codec.getInputBuffer(oldIndex);
        sample.copyTo(inputBuffer);
        recordInputPerf(sample);

        // The sample subtype maps to MediaCodec buffer flags, and the presentation time is passed
        // as 0.
        int flags = CodecComponent.codecTypeFromFlag(sample.subtype);
        codec.queueInputBuffer(oldIndex, 0, inputBuffer.remaining(), 0, flags);

        return true;
    }

    protected boolean canAcceptSample(StreamSample sample) {
        // Until a config frame (audio) or key frame (video) has arrived, only those pass.
        if (type == 1) {
            return hasConfigFrame() || sample.isConfigFrame();
        } else if (type == 2) {
            return hasKeyFrame() || sample.isConfigFrame() || sample.isKeyFrame();
        }
        return true;
    }

    protected final boolean queueSyncInput(StreamSample sample) {
        if (sample.isConfigFrame()) {
            sample.copyTo(buffer);
        }

        if (paused || stopRequested || resetting) {
            return false;
        }

        // Before handleSetup caches the input buffers, the call waits up to 1 s on lock for its
        // notify. The re-check inside the lock avoids waiting after the notify already happened.
        if (inputBuffers == null) {
            synchronized (lock) {
                if (inputBuffers == null) {
                    try {
                        waitingForInput = true;
                        LogFacade.logInfo(name, "mLock.wait()");
                        lock.wait(1000);
                    } catch (Exception ignored) {
                    } finally {
                        waitingForInput = false;
                    }
                }
            }
        }

        // No buffers after the wait counts as an input error, as does a sample that is not yet
        // acceptable.
        if (!canAcceptSample(sample) || inputBuffers == null) {
            onInputError("syncInputError-1:", sample);
            return false;
        }

        int oldIndex;
        try {
            // The timeout is in microseconds: 2000000 is 2 s.
            oldIndex = codec.dequeueInputBuffer(2000000L);
            if (oldIndex < 0) {
                onInputError("syncInputError-2:", sample);
                return false;
            }
        } catch (Exception e) {
            onInputError("syncInputError-3:", sample);
            return false;
        }

        if (paused || stopRequested || resetting) {
            return false;
        }

        if (sample.isConfigFrame()) {
            mediaType |= 2;
            LogFacade.logInfo(name, logTag + "CONFIG_FRAME=" + sample.data.remaining());
        } else if (sample.isKeyFrame()) {
            needKeyFrame = false;
            mediaType |= 1;
            LogFacade.logInfo(name, logTag + "KEY_FRAME=" + sample.data.remaining());
        }

        ByteBuffer inputBuffer = inputBuffers[oldIndex];
        // This happens when a key frame arrives with no config frame queued since setup. Bit 2 is
        // set below, so the re-entered call does not inject again and recursion stops after one
        // level.
        if (!hasConfigFrame() && !sample.isConfigFrame()) {
            inputBuffer.clear();
            inputBuffer.put(buffer);
            // flip rewinds the stored copy so it stays available for the next injection.
            buffer.flip();
            int remaining = inputBuffer.position();

            // Queue the stored config frame first, then feed the sample again.
            mediaType |= 2;
            LogFacade.logInfo(name, logTag + "injectConfigFrame " + remaining);
            codec.queueInputBuffer(oldIndex, 0, remaining, 0L, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            // Re-entering queueSyncInput dequeues a second index for the sample itself.
            return queueSyncInput(sample);
        }

        if (!sample.isConfigFrame()) {
            track.onSample(sample);
            track.countIn();
        }

        sample.copyTo(inputBuffer);
        recordInputPerf(sample);

        int flags = CodecComponent.codecTypeFromFlag(sample.subtype);
        codec.queueInputBuffer(oldIndex, 0, inputBuffer.remaining(), 0L, flags);

        return true;
    }

    /**
     * Config frames have their perf recorded at once. Other samples get a pooled copy stamped with
     * marker 5 and queued, for attachPerf to pair with an output.
     */
    protected final void recordInputPerf(StreamSample sample) {
        if (sample.isConfigFrame()) {
            AcsBackend.getInstance().recordPerf(
                    type, sample.perf, 5);
        } else {
            AcsStatistic.AcsPerf perf = BufferPool.obtainPerf();
            perf.copyFrom(sample.perf);

            AcsBackend.getInstance().setPerfValue(
                    perf, 5);
            perfQueue.offer(perf);
        }
    }

    @Override
    public final void configure(Bundle format) {
        super.configure(format);

        // Empties the stored config frame so one from an earlier configuration is never injected
        // into the new setup.
        buffer.position(0).limit(0);
        // A missing key reads as false, so async mode is the default.
        syncMode = config.getBoolean("mediaCodecForceSyncMode");
        sendWhat(100);

        AcsConfigEx.nativeSetDecodeType(type, "MediaCodec" + (syncMode ? "-sync" : "-async"));
        AcsConfigEx.nativeSetRenderType(type, name);
    }

    @Override
    public boolean process(Object obj) {
        StreamSample sample = (StreamSample) obj;
        final boolean result;
        if (syncMode) {
            result = queueSyncInput(sample);
        } else {
            result = queueAsyncInput(sample);
        }

        // On refusal every pending perf record is flushed along with this sample's, so outputs are
        // not paired with records of inputs that were never queued.
        if (!result) {
            dropPerfQueue();

            AcsBackend.getInstance().recordPerf(
                    type, sample.perf, 5);
        }

        return result;
    }

    @Override
    public void stop() {
        super.stop();
        if (syncMode) {
            // Wakes a queueSyncInput wait so it returns at once instead of after its 1 s timeout.
            if (waitingForInput) {
                synchronized (lock) {
                    lock.notify();
                }
            }

            if (codec != null) {
                CodecComponent.stopCodec(name, codec);
            }
        } else if (inputBufferQueue.isEmpty()) {
            // Wakes up an input call waiting for a buffer index.
            inputBufferQueue.add(0);
        }
    }

    protected final void drainOutput(MediaCodec codec) {
        final MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
        // Waits up to 100 ms (100000 µs) for one output event; each pass handles at most one.
        final int index = codec.dequeueOutputBuffer(bufferInfo, 100000);
        switch (index) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                final MediaFormat format = this.codec.getOutputFormat();
                LogFacade.logInfo(name, logTag + "INFO_OUTPUT_FORMAT_CHANGED: " + format);
                onOutputFormat(format);
                break;
            }
            // Refreshes the cached array so later indices map to the current buffers.
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                outputBuffers = codec.getOutputBuffers();
                break;
            default: {
                if (index >= 0) {
                    // A skipped buffer is still released below, so the codec gets its slot back.
                    if (!stopRequested && outputBuffers != null) {
                        ByteBuffer outputBuffer = outputBuffers[index];
                        track.countOut();

                        outputCount++;
                        onOutputBuffer(outputBuffer, bufferInfo);
                    }

                    codec.releaseOutputBuffer(index, isVideo());
                    if (!renderNotified && AcsCore.isSwitchEnabled(type)) {
                        final StreamListener target = listener;
                        if (target != null) {
                            renderNotified = true;
                            target.onSwitchChanged(true);
                        }
                    }
                }
                break;
            }
        }

        // Re-posts itself as message 104 until paused or stopped.
        if (!paused && !stopRequested) {
            sendWhat(104);
        }
    }

    /**
     * Copies the oldest pending input perf into the sample, records marker 6, and returns the
     * record to the pool. With nothing pending, the sample keeps its previous perf.
     */
    protected final void attachPerf(FrameSample sample) {
        AcsStatistic.AcsPerf perf = perfQueue.poll();
        if (perf != null) {
            AcsBackend.getInstance().recordPerf(type, perf, 6);
            sample.perf.copyFrom(perf);

            BufferPool.releasePerf(perf);
        }
    }

    protected void onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        attachPerf(frameSample);

        if (outputBuffer != null) {
            // Limits the view to the valid bytes: offset 16 and size 1024 give position 16 and
            // limit 1040.
            outputBuffer.position(bufferInfo.offset)
                    .limit(bufferInfo.offset + bufferInfo.size);
            frameSample.data = outputBuffer;
            owner.process(frameSample);

            // outputCount was incremented before this call, so 1 means the first output since
            // thread start.
            if (outputCount == 1 && AcsCore.isSwitchEnabled(type)) {
                AcsBackend.getInstance().notifyFirstFrame();
            }
        }
    }

    protected void onOutputFormat(MediaFormat format) {
        frameSample.trackId = type;
        if (type == 1) {
            CodecComponent.fillAudioSample(format, frameSample);
        } else if (type == 2) {
            CodecComponent.fillVideoSample(format, frameSample);
            // Video output is scaled to fit the surface.
            codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }

        owner.dispatch("onOutputFormatChanged", format);
    }

    protected final boolean openMediaCodec(MediaInfo mi, Bundle format) {
        // The async callback is set before the codec gets configured.
        if (!syncMode) {
            CodecComponent.setCodecCallback(name, codec, createCodecCallback());
        }
        // handleSetup starts the codec only when this returns true.
        return MediaCameraHelper.configureAudioDecoder(codec, mi, format);
    }

    protected final boolean openMediaCodecWithSurface(Surface surface, MediaInfo mi, Bundle format) {
        // The async callback is set before the codec gets configured.
        if (!syncMode) {
            CodecComponent.setCodecCallback(name, codec, createCodecCallback());
        }
        return MediaCameraHelper.configureVideoDecoder(codec, surface, mi, format);
    }

    /**
     * Video counterpart of startCodec: builds MediaInfo from format and configures the codec to
     * render into surface.
     */
    protected final boolean openWithSurface(Surface surface, Bundle format) {
        return openMediaCodecWithSurface(surface, new MediaInfo().load(type, format), format);
    }
}
