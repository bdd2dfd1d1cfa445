/*
 * Records 16-bit PCM from the microphone with AudioRecord and feeds it into the MediaCodec encoder
 * held by the base class. resume sizes the codec and the AudioRecord and attaches echo
 * cancellation and noise suppression, and startCodec starts recording. Audio is read in two
 * places: readAudio runs in sync mode and re-posts message 109 after every read, while
 * releaseOutput reads for a codec buffer index, hands a copy to recordCallback, and fills that
 * buffer. With the szmg_pullAudio flag, configure skips encoder setup and only opens the
 * microphone in the backend.
 */
package com.cylara.acsdk.media.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.codec.MediaCodecEncoder;
import com.cylara.utils.LogFacade;
import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings;
import zennorio.sdk.core.player.CameraCallback;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class MicrophoneRecorder extends MediaCodecEncoder {
    private final FrameSample sampleFrame = new FrameSample(); // for callback
    /**
     * Audio effects bound to the AudioRecord session in resume and released in resetState.
     */
    private final AudioProcessor audioProcessor = new AudioProcessor();
    /**
     * Assigned through the setRecordCallback sink; when set, releaseOutput passes it each chunk
     * that is read.
     */
    CameraCallback recordCallback;
    /**
     * The size of each read in bytes: 1024 16-bit samples per channel.
     */
    private int bufferSize;
    private byte[] audioBuffer;
    private AudioRecord audioRecord;

    @SuppressWarnings("unused")
    public MicrophoneRecorder(Filter owner) {
        super("MicrophoneRecorder", 1, owner);
        registerCallbacks();
    }

    private void registerCallbacks() {
        parameterSinks.put("setRecordCallback", new SessionCallback(this));
    }

    /**
     * Active only in sync mode and before a stop. Each call reads once, queues the result, and
     * posts 109 again, so reading continues until a pause or stop breaks the chain.
     */
    private void readAudio() {
        if (stopRequested || !syncMode) {
            return;
        }
        try {
            int bytes = audioRecord.read(audioBuffer, 0, audioBuffer.length);
            // A negative read is an error code: an empty input is queued and the reads go on.
            queueInput(audioBuffer, Math.max(bytes, 0));
            // trigger the next read
            if (!paused && !stopRequested) {
                sendWhat(109);
            }
        } catch (Exception e) {
            LogFacade.logError(name, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Bitrate falls back to 16 when neither the request nor perf gives a positive value; a perf
     * value of 32 gives 32 whatever the request. The log prints each perf value next to its final
     * value.
     */
    private void applyPerfSettings(MediaInfo info) {
        PerfSettings.MicPerf perf = DeviceInfo.getPerfSettings().getMicPerf();

        // Each perf field is used only when positive.
        int sampleRate = perf.micSampleRate;
        if (sampleRate > 0) {
            info.sampleRate = sampleRate;
        }

        int channels = perf.micChannels;
        if (channels > 0) {
            info.channels = channels;
        }

        int bitrate = perf.micBitrate;
        if (bitrate > 0) {
            info.bitrate = bitrate;
        }

        if (info.bitrate <= 0) {
            info.bitrate = 16;
        }

        info.codec = 61;
        LogFacade.logInfo(name, "sampleRate=" + perf.micSampleRate + "," + info.sampleRate
                + " channels=" + perf.micChannels + "," + info.channels
                + " bitrate=" + perf.micBitrate + "," + info.bitrate);
    }

    @Override
    protected void resetState() {
        super.resetState();
        // The effects are released before the AudioRecord is stopped and released.
        audioProcessor.release();
        CodecComponent.stopAudioRecording(name, audioRecord);
        CodecComponent.releaseAudioRecord(name, audioRecord);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 109 drives readAudio, and every message, including 109, still goes to the base handler.
        if (msg.what == 109) {
            readAudio();
        }
        return super.handleMessage(msg);
    }

    /**
     * Codec setup comes first, and if it fails nothing audio-related is allocated. Mono is used
     * only when channels is exactly 1; any other count records in stereo.
     */
    @Override
    protected boolean resume() {
        MediaInfo info = new MediaInfo().readFrom(type, config);
        applyPerfSettings(info);
        if (!configureCodec(info, config)) {
            return false;
        }

        int channelConfig = (info.channels == 1) ?
                AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(
                info.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        // 1024 samples per channel at 2 bytes each: stereo gives 4096 bytes and mono 2048.
        // sampleFrame gets a direct buffer of the same size for callbacks.
        bufferSize = 2*info.channels*1024;
        audioBuffer = new byte[bufferSize];
        sampleFrame.data = ByteBuffer.allocateDirect(bufferSize);

        // The AudioRecord's internal buffer is the platform minimum, separate from the per-read
        // size above.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, info.sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        // A record that failed to initialize is released and nulled, and resume returns false.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            CodecComponent.releaseAudioRecord(name, audioRecord);
            audioRecord = null;
            LogFacade.logError(name, "AudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
            return false;
        }

        audioProcessor.enableEchoCanceler(true);
        audioProcessor.enableNoiseSuppressor(true);
        // The effects attach to this record's session id, so they can only be set up once the
        // AudioRecord exists.
        audioProcessor.attach(audioRecord.getAudioSessionId());
        AcsBackend.getInstance().openMicrophone(info);
        return super.resume();
    }

    @Override
    protected void startCodec() {
        // After end of stream, nothing starts; otherwise recording begins only after the base
        // codec start.
        if (endOfStream) {
            return;
        }

        super.startCodec();
        CodecComponent.startAudioRecording(name, audioRecord);
    }

    @Override
    public void configure(Bundle params) {
        // The native record type is set in both branches. With szmg_pullAudio, the base configure
        // is skipped and perf-adjusted info goes straight to the backend's openMicrophone.
        AcsConfigEx.nativeSetRecordType(type, name);
        if (params.getBoolean("szmg_pullAudio")) {
            LogFacade.logInfo(name, "szmg_pullAudio call AcsPlayer.openMicrophone() directly.");
            MediaInfo info = new MediaInfo().readFrom(type, params);
            applyPerfSettings(info);
            AcsBackend.getInstance().openMicrophone(info);
        } else {
            super.configure(params);
        }
    }

    /**
     * Reads a chunk for this codec input index and clamps a negative result to 0, so an empty
     * buffer is queued. When a callback exists, the chunk is copied into sampleFrame first. The
     * positions captured before the copy are logged beside the positions after a failure, only
     * when the callback throws, and the codec buffer is filled either way.
     */
    @Override
    protected void releaseOutput(MediaCodec codec, int index) {
        ByteBuffer buffer = codec.getInputBuffer(index);
        int bytes = audioRecord.read(audioBuffer, 0, audioBuffer.length);
        if (bytes < 0) {
            LogFacade.logError(name, "AudioRecord.read() returned " + bytes);
            bytes = 0;
        }
        if (recordCallback != null) {
            int pos = buffer.position();
            int tmp = buffer.limit();
            int tmp2 = buffer.capacity();

            int pos2 = sampleFrame.data.position();
            int tmp3 = sampleFrame.data.limit();
            int tmp4 = sampleFrame.data.capacity();
            try {
                sampleFrame.copyFrom(ByteBuffer.wrap(audioBuffer, 0, bytes));
                recordCallback.onFrameAvailable(type, sampleFrame);
            } catch (Exception e) {
                LogFacade.logError(name, e.toString());
                e.printStackTrace();

                int pos3 = buffer.position();
                int tmp5 = buffer.limit();
                int tmp6 = buffer.capacity();

                int pos4 = sampleFrame.data.position();
                int tmp7 = sampleFrame.data.limit();
                int tmp8 = sampleFrame.data.capacity();

                LogFacade.logFormat(name, "buffer=(%d,%d,%d), (%d,%d,%d)",
                        pos, tmp, tmp2, pos3, tmp5, tmp6);
                LogFacade.logFormat(name, "data=(%d,%d,%d), (%d,%d,%d)",
                        pos2, tmp3, tmp4, pos4, tmp7, tmp8);
            }
        }
        fillInputBuffer(index, buffer, audioBuffer, bytes);
    }

    @Override
    protected void stopCodec() {
    }

    /**
     * offset is the byte count. After put and flip, the position is 0 and the limit equals that
     * count, so 4096 bytes queue as length 4096, stamped with Clock.millis in microseconds.
     */
    @Override
    protected void fillInputBuffer(int index, ByteBuffer buffer, byte[] bytes, int offset) {
        buffer.clear(); // reset position and limit
        buffer.put(bytes, 0, offset).flip();
        track.countIn();
        codec.queueInputBuffer(index, 0, buffer.limit(),
                Clock.millis() * 1000L, 0);
    }
}
