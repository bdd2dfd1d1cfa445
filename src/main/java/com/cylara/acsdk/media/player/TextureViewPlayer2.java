/*
 * GL player that renders into a TextureView. It posts message 105 with width, height and a new
 * Surface when the texture appears or is resized, and message 106 when it is destroyed. Each event
 * is forwarded to the owner if the owner itself implements SurfaceTextureListener. Binding a view
 * whose texture already exists posts its surface at once.
 */
package com.cylara.acsdk.media.player;

import android.graphics.SurfaceTexture;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.Filter;
import com.cylara.utils.LogFacade;

/**
 * TextureView-based OpenGL player.
 */
public final class TextureViewPlayer2 extends GlPlayerBase implements TextureView.SurfaceTextureListener
{
	private TextureView textureView;
	private TextureView.SurfaceTextureListener externalListener;

	public TextureViewPlayer2(Filter owner) {
		super("GLTextureViewPlayer", owner);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		LogFacade.logFormat(name, "onSurfaceTextureAvailable(%d, %d)", width, height);
		send(Message.obtain(null, 105, width, height, new Surface(st)));
		if (externalListener != null) externalListener.onSurfaceTextureAvailable(st, width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		LogFacade.logInfo(name, "onSurfaceTextureDestroyed()");
		sendWhat(106);
		// Without an external listener this returns true, so the TextureView releases the
		// SurfaceTexture itself.
		return externalListener != null ? externalListener.onSurfaceTextureDestroyed(st) : true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
		LogFacade.logFormat(name, "onSurfaceTextureSizeChanged(%d, %d)", width, height);
		send(Message.obtain(null, 105, width, height, new Surface(st)));
		if (externalListener != null) externalListener.onSurfaceTextureSizeChanged(st, width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st) {
		if (externalListener != null) externalListener.onSurfaceTextureUpdated(st);
	}

	@Override
	void postCurrentSurface() {
		// Each check returns early while the view, its texture or the new surface is not usable,
		// and nothing is posted.
		if (textureView == null) return;
		SurfaceTexture st = textureView.getSurfaceTexture();
		if (st == null) return;
		Surface s = new Surface(st);
		if (!s.isValid()) return;
		send(Message.obtain(null, 105, textureView.getWidth(), textureView.getHeight(), s));
	}

	@Override
	protected void bindView(View view) {
		if (view instanceof TextureView) {
			// Rebinding the same view does nothing; a different view first unbinds the old one
			// through bindView(null).
			if (view == textureView) return;
			bindView(null);
			textureView = (TextureView) view;
			textureView.setSurfaceTextureListener(this);
			// The owner receives texture events only if it implements the listener interface.
			if (owner instanceof TextureView.SurfaceTextureListener) externalListener = (TextureView.SurfaceTextureListener) owner;
			postCurrentSurface();
		}
		else if (textureView != null) {
			textureView.setSurfaceTextureListener(null);
			externalListener = null;
			textureView = null;
		}
	}
}
