/*
 * Connects a TextureView to ViewInput for input: binding installs key and touch listeners and
 * reports the view's current size to AcsInput and applyVideoSize. bindView does not register this
 * object as the view's SurfaceTextureListener; it calls onSurfaceTextureSizeChanged itself.
 */
package com.cylara.acsdk.media.player;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;

public final class TextureViewInput extends ViewInput implements TextureView.SurfaceTextureListener {

    public TextureViewInput() {
        super("TextureViewInput");
    }

    @Override
    protected void bindView(View v) {
        if (v instanceof TextureView) {
            if (v != view) {
                bindView(null);
                view = v;
                view.setOnKeyListener(inputEx);
                view.setOnTouchListener(this);
            }
            // Runs on every bind, even of the same view, using the current layout size.
            onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
        } else if (view != null) {
            view.setOnKeyListener(null);
            view.setOnTouchListener(null);
            view = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        // do nothing
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
        // Sizes of zero or less are ignored, so a view not yet laid out changes nothing.
        if (w > 0 && h > 0) {
            AcsInput.setViewSize(w, h);
            applyVideoSize(w, h);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // do nothing
    }
}
