/*
 * Abstract Surface-rendering video decoder on top of MediaCodecDecoder. It registers six named
 * parameter sinks, opens the codec on the surface supplied by the subclass, and rebuilds the codec
 * on reset. Subclasses provide the surface and the view binding. isVideo reports true only when
 * endOfStream, configured and drawable are all set.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;
import android.view.Surface;
import android.view.View;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.LogFacade;

/**
 * Base class for video decoders that render to a {@link Surface}.
 */
public abstract class VideoCodec extends MediaCodecDecoder
{
	public int frameOrientation = -1;
	public int orientation = -1;
	protected int resetCount = 0;
	public boolean drawable = true;

	public boolean configured;

	public VideoCodec(String name, Filter owner)
	{
		super(name, 2, owner);
		registerCallbacks();
	}

	private void registerCallbacks() {
		parameterSinks.put("setPlayCallback", new ListenerUpdater(this));
		parameterSinks.put("changeOrientation", new OrientationListener(this));
		parameterSinks.put("bindVideoView", new ViewAdapter(this));
		parameterSinks.put("changeCodecId", new CodecListener(this));
		parameterSinks.put("buffering", new BufferingCallback(this));
		parameterSinks.put("setDrawable", new DrawableCallback(this));
	}

	@Override
	protected void onThreadStop()
	{
		super.onThreadStop();
		drawable = true;
		// Stopping restores drawable and reloads both orientations from config, undoing runtime
		// changes made through the sinks.
		orientation = config.getInt("orientation");
		frameOrientation = config.getInt("frameOrientation");
	}

	@Override
	protected boolean setupCodec(Bundle params)
	{
		Surface surface = getSurface2();
		boolean valid = (surface != null && surface.isValid());

		if (surface == null) {
			LogFacade.logInfo(name, "Surface=" + surface);
		}
		else {
			LogFacade.logInfo(name, "Surface=" + surface + ", isValid()=" + valid);
		}

		// An invalid surface is passed as null, so the codec is opened without an output surface
		// rather than on a dead one.
		return openWithSurface(!valid ? null : surface, params);
	}

	@Override
	protected void resetCodec()
	{
		LogFacade.logInfo(name, "[handleResetCodec] enter. times=" + (++resetCount));

		// The resetting flag stays true from here until the rebuild below has finished.
		resetting = true;
		if (listener != null) {
			renderNotified = false;
			listener.onSwitchChanged(false);
		}

		handleRelease();

		LogFacade.logInfo(name, "re-create MediaCodec");
		// The old codec is released before a fresh decoder for the same MIME type is created.
		CodecComponent.releaseCodec(name, codec);
		codec = CodecComponent.createDecoder(getMimeType());

		// A successful setup clears the retry count; a failure goes to resetIfNeeded(true).
		if (handleSetup()) resetCount = 0;
		else resetIfNeeded(true);
		resetting = false;
		LogFacade.logInfo(name, "[handleResetCodec] leave.");
	}

	@Override
	protected boolean handleSetup()
	{
		// Stores the setup result in configured so that isVideo can check it.
		return configured = super.handleSetup();
	}

	@Override
	protected boolean isVideo()
	{
		return endOfStream && configured && drawable;
	}

	public int getRotation() {
		// orientation packs rotation in the low byte and flip mode in the next byte; for example,
		// 0x15A gives rotation 90 and flip mode 1.
		return orientation & 0xFF;
	}

	public int getFlipMode() {
		return (orientation >> 8) & 0xFF;
	}

	@Override
	public void setPaused(boolean pause) {
		super.setPaused(pause);
		if (!pause) {
			renderNotified = false;
			if (syncMode) {
				sendWhat(104);
			}
		}
	}

	@Override
	protected void onInputError(String err, StreamSample sample) {
		LogFacade.logWarn(name, err + sample);
		// Only the first input error while needKeyFrame is false requests an I-frame; later errors
		// only log.
		if (!needKeyFrame) {
			needKeyFrame = true;
			AcsBackend.getInstance().requestIframe();
		}
	}

	protected abstract Surface getSurface2();

	protected abstract void bindView(View view);
}
