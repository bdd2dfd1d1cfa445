/*
 * Encodes raw YUV frames to H.264 with a callback-driven MediaCodec. The codec callback hands free
 * input indices to releaseOutput, which queues them. process takes one index per frame, copies the
 * frame into a direct staging buffer, and converts and rotates it into the codec's input buffer
 * with YuvFrameConverter. It then queues that buffer with a clock timestamp. A frame that arrives
 * when no index is free is dropped. resume configures the codec and the converter from config
 * before the base class resumes.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.libyuv.YuvFrameConverter;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.LogFacade;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * H264 video encoder based on Android {@link MediaCodec}.
 */
public final class VideoEncoder extends MediaCodecEncoder
{
	/**
	 * Indices are added from the codec callback and taken in process, which may run on different
	 * threads.
	 */
	private final Queue<Integer> freeInputIndices = new LinkedBlockingQueue<>();
	private final YuvFrameConverter yuvConverter = new YuvFrameConverter();
	private int rotation = 0;
	/**
	 * Reused copy target for frames without a backing array; it grows but never shrinks.
	 */
	private byte[] frameBytes;
	/**
	 * Reused direct buffer for the converter's input; it grows to the largest frame seen.
	 */
	private ByteBuffer staging;

	public VideoEncoder(Filter owner) {
		super("MCVideoEncoder", 2, owner);
		sample.id = 1;
	}

	@Override
	protected boolean resume()
	{
		int srcVideoFormat = config.getInt("src_format");
		int srcVideoWidth = config.getInt("src_width");
		int srcVideoHeight = config.getInt("src_height");
		int videoWidth = config.getInt("width");
		int videoHeight = config.getInt("height");
		// The chosen color format is stored in config before configureCodecSync reads it, and is
		// then mapped to the converter's target format.
		int colorFormat = selectColorFormat(MediaFormat.MIMETYPE_VIDEO_AVC);
		config.putInt("colorFormat", colorFormat);
		if (!configureCodecSync(new MediaInfo().fromBundle(type, config), config)) {
			return false;
		}

		rotation = config.getInt("rotation");
		int validFormat = YuvFrameConverter.mapYuv420FamilyFormat(colorFormat);

		yuvConverter.setSource(srcVideoFormat, srcVideoWidth, srcVideoHeight);
		yuvConverter.setTarget(validFormat, videoWidth, videoHeight);

		LogFacade.logFormat(name, "YUVHelper: %s(%dx%d) -> %s(%dx%d)",
				LibYUV.fourccName(srcVideoFormat), srcVideoWidth, srcVideoHeight,
				LibYUV.fourccName(validFormat), videoWidth, videoHeight);

		return super.resume();
	}

	@Override
	protected void startCodec()
	{
		// endOfStream acts as a started flag, so a second call returns early.
		if (endOfStream) return;
		endOfStream = true;
		track.reset();
		clock = Clock.start();
		CodecComponent.startCodec(name, codec);
	}

	@Override
	public boolean process(Object input)
	{
		try {
			if (stopRequested) {
				return false;
			}
			// With no free input buffer, the frame is dropped instead of waiting.
			if (freeInputIndices.isEmpty()) {
				return false;
			}
			ByteBuffer buffer = (ByteBuffer) input;
			// An array-backed frame must start at index 0 of its array; a direct one (the camera's)
			// is read into frameBytes. The free index comes from the codec callback (releaseOutput).
			int length = buffer.remaining();
			byte[] data = buffer.hasArray() ? buffer.array() : copyFrame(buffer, length);
			int index = freeInputIndices.poll();
			fillInputBuffer(index, codec.getInputBuffer(index), data, length);
		}
		catch (Exception e) {
			LogFacade.logError(name, e.toString());
			e.printStackTrace();
		}
		// Returns false every time, whether the frame was queued, dropped or failed.
		return false;
	}

	private byte[] copyFrame(ByteBuffer buffer, int length)
	{
		if (frameBytes == null || frameBytes.length < length) {
			frameBytes = new byte[length];
		}
		// Reading through duplicate() leaves the caller's buffer position untouched.
		buffer.duplicate().get(frameBytes, 0, length);
		return frameBytes;
	}

	@Override
	protected void releaseOutput(MediaCodec codec, int index)
	{
		// Each input index the codec offers is stored here until process uses it.
		freeInputIndices.add(index);
	}

	@Override
	protected void fillInputBuffer(int index, ByteBuffer inputBuffer, byte[] data, int len)
	{
		((Buffer) inputBuffer).clear();
		// The size queued is whatever limit the buffer has after conversion.
		// The native converter reads direct memory only.
		if (staging == null || staging.capacity() < len) {
			staging = ByteBuffer.allocateDirect(len);
		}
		((Buffer) staging).clear();
		((Buffer) staging.put(data, 0, len)).flip();
		yuvConverter.convert(staging, inputBuffer, rotation);
		track.countIn();
		// The timestamp is in microseconds: Clock.millis() times 1000, so 1500 ms becomes 1500000.
		codec.queueInputBuffer(index, 0, inputBuffer.limit(), Clock.millis() * 1000L, 0);
	}

	@Override
	protected void stopCodec()
	{
		// Nothing to do here.
	}

}
