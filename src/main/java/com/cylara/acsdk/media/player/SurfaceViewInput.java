/*
 * Connects a SurfaceView to ViewInput for input: binding installs key and touch listeners and a
 * holder callback, and every surface size change is reported to AcsInput and applyVideoSize.
 * Binding a different view first detaches everything from the old one.
 */
package com.cylara.acsdk.media.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;

public final class SurfaceViewInput extends ViewInput implements SurfaceHolder.Callback {

    public SurfaceViewInput() {
        super("SurfaceViewInput");
    }

    @Override
    protected void bindView(View v) {
        if (v instanceof SurfaceView) {
            if (v != view) {
                bindView(null);
                view = v;
                ((SurfaceView) view).getHolder().addCallback(this);
                view.setOnKeyListener(inputEx);
                view.setOnTouchListener(this);
            }
            // The size is reported on every bind, even of the same view; a view not yet laid out
            // reports 0 and is skipped.
            surfaceChanged(null, 0, view.getWidth(), view.getHeight());
        } else if (view != null) {
            ((SurfaceView) view).getHolder().removeCallback(this);
            view.setOnKeyListener(null);
            view.setOnTouchListener(null);
            view = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // do nothing
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Sizes of zero or less are ignored, so an unmeasured view with width 0 changes nothing.
        if (w > 0 && h > 0) {
            AcsInput.setViewSize(w, h);
            applyVideoSize(w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // do nothing
    }
}
