/*
 * Captures 16-bit PCM from the microphone on the filter's own thread and hands each chunk to the
 * owner filter. onThreadStart builds the AudioRecord and its audio effects from the configured
 * media info. loopOnce reads and forwards one buffer per pass, and onThreadExit releases the
 * effects and the recorder. start begins recording only if onThreadStart created a working
 * recorder.
 */
package com.cylara.acsdk.media.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.ThreadedFilter;
import com.cylara.acsdk.media.sender.SenderFilter;
import com.cylara.utils.LogFacade;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MicrophoneRecorder2 extends ThreadedFilter {
    /**
     * One sample is reused for every chunk, so each read overwrites the data the owner received
     * last time.
     */
    private final FrameSample frame = new FrameSample();
    private final AudioProcessor recordSession = new AudioProcessor();

    private AudioRecord audioRecord;

    public MicrophoneRecorder2(Filter next) {
        super("MicrophoneRecorder2", 1, next);
    }

    @Override
    protected void onThreadStart() {
        MediaInfo info = new MediaInfo().withConfig(this.type, this.config);
        info.codec = 101;

        int channelCfg = info.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

        // The minimum size becomes the recorder's internal buffer, while each read fills one
        // frame. At 48000 Hz stereo, a frame is 48000 / 100 * 2 * 2 = 1920 bytes.
        int minBufferSize = AudioRecord.getMinBufferSize(info.sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT);
        // 10 ms of 16-bit PCM per frame
        int frameSize = info.sampleRate / 100 * info.channels * 2;

        this.frame.trackId = this.type;
        this.frame.type = info.codec;
        this.frame.sampleRate = info.sampleRate;
        this.frame.channels = info.channels;
        // A direct buffer is needed because AudioRecord.read(ByteBuffer, int) transfers data only
        // into direct buffers.
        this.frame.data = ByteBuffer.allocateDirect(frameSize);

        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, info.sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        // On failure the recorder is released and set to null. loopOnce then reads zero bytes, and
        // start skips recording.
        if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {

            CodecComponent.releaseAudioRecord(name, this.audioRecord);
            this.audioRecord = null;

            LogFacade.logError(this.name, "AudioRecord.getState() != AudioRecord.STATE_INITIALIZED");

            return;
        }

        // Echo cancellation and noise suppression are requested before attaching to this
        // recorder's audio session id.
        this.recordSession.enableEchoCanceler(true);
        this.recordSession.enableNoiseSuppressor(true);
        this.recordSession.attach(this.audioRecord.getAudioSessionId());

        // The adapter is told only when the owner is the sender that submits raw frames.
        if (this.owner instanceof SenderFilter) {
            AcsBackend.getInstance().openMicrophone(info);
        }
    }

    @Override
    protected void onThreadExit() {
        this.recordSession.release();

        CodecComponent.stopAudioRecording(this.name, this.audioRecord);
        CodecComponent.releaseAudioRecord(this.name, this.audioRecord);
    }

    @Override
    protected void loopOnce() {
        ((Buffer) this.frame.data).clear();

        // Reads at most one frame. With no recorder the count is zero.
        int count = this.audioRecord != null ? this.audioRecord.read(this.frame.data, this.frame.data.capacity()) : 0;
        // Zero and negative error codes skip the owner. Otherwise the buffer is limited to the
        // bytes actually read, so the owner sees no stale data.
        if (count > 0) {
            ((Buffer) this.frame.data).position(0).limit(count);

            this.owner.process(this.frame);
        }

        // Yields after each pass so this loop gives other threads a turn between reads.
        Thread.yield();
    }

    @Override
    public void configure(Bundle bundle) {
        super.configure(bundle);

        AcsConfigEx.nativeSetRecordType(this.type, this.name);
    }

    @Override
    public void start() {
        // Does nothing when the recorder was never created or failed to initialize, since it is
        // then null.
        if (this.audioRecord != null) {
            CodecComponent.startAudioRecording(this.name, this.audioRecord);
        }
    }
}
