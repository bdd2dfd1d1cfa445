/*
 * Routes key and touch events from one Android view to a handler that is set through named
 * parameter sinks. The constructor registers a sink for the handler and a PreviewViewSetter under
 * "bindCameraView". attachView moves both listeners onto the given view. While no handler is set,
 * events return false and stay with the view's default handling.
 */
package com.cylara.acsdk.media.capture;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.media.BaseComponent;

public final class CameraViewInput extends BaseComponent implements View.OnTouchListener, View.OnKeyListener {
    private View targetView;
    zennorio.sdk.core.player.InputHandler inputListener;

    public CameraViewInput() {
        super("CameraViewInput", 2, null);

        this.registerCallbacks();
    }

    private void registerCallbacks() {
        this.parameterSinks.put("setUICallback", new InputCallback(this));
        this.parameterSinks.put("bindCameraView", new PreviewViewSetter(this));
    }


    /**
     * Passing null removes the listeners from the current view and forgets it. Re-attaching the
     * same view only sets its listeners again.
     */
    final void attachView(View view) {
        if (view != null) {
            // Only a different previous view is detached, so it stops forwarding events to this
            // component.
            if (this.targetView != null && this.targetView != view) {
                this.targetView.setOnKeyListener(null);
                this.targetView.setOnTouchListener(null);
            }
            this.targetView = view;
            this.targetView.setOnKeyListener(this);
            this.targetView.setOnTouchListener(this);
        } else if (this.targetView != null) {
            this.targetView.setOnKeyListener(null);
            this.targetView.setOnTouchListener(null);

            this.targetView = null;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (this.inputListener != null) {
            // keyCode is not passed on; the handler gets only the view and the event.
            return this.inputListener.onKey(v, event);
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.inputListener != null) {
            return this.inputListener.onTouch(v, event);
        }

        return false;
    }

    @Override
    public boolean process(Object obj) {
        return false;
    }
}
