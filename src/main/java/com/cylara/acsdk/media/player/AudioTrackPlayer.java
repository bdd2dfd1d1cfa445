/*
 * Plays 16-bit PCM through a streaming AudioTrack on the filter's own thread. process copies each
 * incoming frame into a pooled frame and buffer and enqueues it. loopOnce polls the queue with a
 * 100 ms timeout and discards about the first second of samples. It asks a FrameDropper whether to
 * keep each remaining frame, then either writes the frame or returns it to the pool. The track is
 * built from config when the thread starts; on exit it is stopped and released, and the queue is
 * drained.
 */
package com.cylara.acsdk.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.media.BufferPool;
import com.cylara.acsdk.media.ThreadedFilter;
import com.cylara.utils.LogFacade;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import zennorio.sdk.core.player.FrameDropper;

/**
 * PCM audio player based on {@link AudioTrack}.
 */
public final class AudioTrackPlayer extends ThreadedFilter implements Runnable
{
	// Samples still to be dropped at start-up (one second's worth).
	private int skipSamples;
	// Bytes per PCM frame (16-bit samples times channel count).
	private int frameSize;
	private AudioTrack audioTrack = null;
	private byte[] pcmBuffer = null;
	/**
	 * While true, loopOnce drops every frame instead of writing it.
	 */
	boolean muted = false;
	private final BlockingQueue<FrameSample> queue = new LinkedBlockingQueue<>();
	private final FrameDropper pacer = new FrameDropper();

	public AudioTrackPlayer()
	{
		super("AudioTrackPlayer", 1, null);
		registerCallbacks();
	}

	private void registerCallbacks() {
		parameterSinks.put("setMute", new MuteCallback(this));
	}

	private void render(FrameSample sample) {
		int remaining = sample.data.remaining();
		((Buffer) sample.data).mark();
		if (!paused && !muted) {
			// Writing a ByteBuffer directly is only available from API 21.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				audioTrack.write(sample.data, remaining, AudioTrack.WRITE_BLOCKING);
			}
			else {
				byte[] buffer = pcmBuffer;
				// Before API 21 the write is capped at pcmBuffer's size, the minimum track buffer,
				// and bytes past it are not played.
				if (remaining > buffer.length) {
					remaining = buffer.length;
				}
				sample.data.get(pcmBuffer, 0, remaining);
				audioTrack.write(pcmBuffer, 0, remaining);
			}
		}
		((Buffer) sample.data).reset();
		BufferPool.releaseBuffer(sample.data);
		sample.data = null;
		BufferPool.releaseFrame(sample);
	}

	private void drop(FrameSample sample) {
		BufferPool.releaseBuffer(sample.data);
		sample.data = null;
		BufferPool.releaseFrame(sample);
	}

	private AudioTrack createAudioTrack(Bundle params) {
		int sampleRate = params.getInt("sampleRate");
		int channels = params.getInt("channels");
		int channelConfig;
		// Any channel count other than 1 is played as stereo.
		if (channels == 1) {
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		}
		else {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		pcmBuffer = new byte[minBufferSize];
		// sampleRate frames equals one second, for example 44100 frames at 44.1 kHz.
		skipSamples = sampleRate;
		// For example, 2 channels shifted left by 1 gives 4 bytes.
		frameSize = channels << 1;
		LogFacade.logFormat(name, "createAudioTrack sampleRate:%d, channels:%d", sampleRate, channels);
		return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize, AudioTrack.MODE_STREAM);
	}

	@Override
	public void onThreadStart()
	{
		AudioTrack track = createAudioTrack(config);
		audioTrack = track;
		if (track != null) {
			track.play();
		}
	}

	@Override
	public void onThreadExit()
	{
		if (audioTrack != null) {
			LogFacade.logInfo(name, "mAudioTrack.stop()");
			audioTrack.stop();
			LogFacade.logInfo(name, "mAudioTrack.release()");
			audioTrack.release();
			audioTrack = null;
		}
		// Frames still queued at exit go back to the pool, and the count is logged.
		if (!queue.isEmpty()) {
			int count = 0;
			while (true) {
				FrameSample sample = queue.poll();
				if (sample == null) {
					break;
				}
				count++;
				ByteBuffer data = sample.data;
				if (data != null) {
					BufferPool.releaseBuffer(data);
					sample.data = null;
				}
				BufferPool.releaseFrame(sample);
			}
			LogFacade.logFormat(name, "there are still %d entries in queue that not presented.", count);
		}
		pcmBuffer = null;
	}

	@Override
	protected void loopOnce()
	{
		try {
			// The timeout lets the loop return periodically even when no audio arrives.
			FrameSample sample = queue.poll(100L, TimeUnit.MILLISECONDS);
			if (sample != null && audioTrack != null) {
				boolean play = false;
				// The pacer is asked only when not paused and not muted, including during the skip
				// phase; otherwise every frame is dropped.
				boolean allowed = !paused && !muted ? pacer.shouldKeep(sample, queue.size()) : false;
				// Drop the first second of audio.
				if (skipSamples > 0) {
					if (sample.samples > 0) {
						skipSamples -= sample.samples;
					}
					else {
						// Without a sample count, frames are derived from bytes: 4096 bytes with
						// frameSize 4 counts as 1024.
						skipSamples -= sample.data.remaining() / frameSize;
					}
					// The frame that brings the counter to zero or below is itself played if
					// allowed.
					if (skipSamples <= 0) {
						play = allowed;
					}
				}
				else {
					play = allowed;
				}
				if (play) {
					render(sample);
				}
				else {
					drop(sample);
				}
			}
		}
		catch (Throwable t) {
			// Rethrows anything, including checked exceptions such as the InterruptedException
			// from poll, without wrapping it.
			throw sneakyThrow(t);
		}
	}

	@Override
	public void configure(Bundle params)
	{
		super.configure(params);
		// After the base configure, reports AudioTrack as the render type for this filter's type.
		AcsConfigEx.nativeSetRenderType(type, "AudioTrack");
	}

	@Override
	public boolean process(Object input)
	{
		FrameSample sample = (FrameSample) input;
		// The copy's data is replaced by a fresh pooled buffer holding the bytes, and mark/reset
		// restore the source position afterwards.
		FrameSample copy = BufferPool.obtainFrameSample(type);
		copy.copyFrom(sample);
		ByteBuffer buffer = BufferPool.obtainBuffer(copy.data.remaining());
		((Buffer) copy.data).mark();
		((Buffer) buffer.put(copy.data)).flip();
		((Buffer) copy.data).reset();
		copy.data = buffer;
		// The queue was created without a capacity, so offer is bounded only by Integer.MAX_VALUE.
		return queue.offer(copy);
	}

	// Rethrows any failure unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
