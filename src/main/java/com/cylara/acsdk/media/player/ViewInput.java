/*
 * Base for input components bound to a view. It registers parameter sinks for the UI callback,
 * orientation and view binding, and forwards touches to an optional handler and to AcsInputEx. It
 * also turns a view size plus the packed orientation into a window size and a mouse adjustment.
 * process accepts nothing and always returns false.
 */
package com.cylara.acsdk.media.player;

import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.media.BaseComponent;

import ixdevia.ixdevia.cloud.DeviceInfo;
import zennorio.sdk.core.player.InputHandler;

abstract class ViewInput extends BaseComponent implements View.OnTouchListener {
    /**
     * Packed value: the low byte is the rotation and the next byte is the flip mode. The initial
     * -1 yields 255 for both, so applyVideoSize leaves the window size alone but still sends (255,
     * 255) to sendAdjustedMouse.
     */
    int orientation = -1;
    protected final AcsInputEx inputEx = new AcsInputEx();
    /**
     * Read once at construction; later changes to the settings do not affect this instance.
     */
    private final boolean forwardTouch = !DeviceInfo.getPerfSettings().isInputDisabled();
    protected View view;
    InputHandler touchHandler;

    public ViewInput(String name) {
        super(name, 2, null);
        registerCallbacks();
    }

    private int getLowByte() {
        return (orientation & 0xFF);
    }

    private int getHighByte() {
        return (orientation >> 8) & 0xFF;
    }

    private void registerCallbacks() {
        parameterSinks.put("setUICallback", new UiCallback(this));
        parameterSinks.put("changeOrientation", new OrientationCallback(this));
        parameterSinks.put("bindVideoView", new BindViewCallback(this));
    }

    protected abstract void bindView(View v);

    @Override
    public boolean process(Object obj) {
        return false;
    }

    /**
     * Rotation 1 sends the smaller dimension first and rotation 2 the larger one, so 1920x1080
     * gives setWindowSize(1080, 1920) or (1920, 1080). Other rotations skip the window size but
     * still send the mouse adjustment.
     */
    protected void applyVideoSize(int w, int h) {
        int rotation = getLowByte();
        int flip = getHighByte();
        if (rotation == 1) {
            int hi = (w > h) ? h : w;
            int lo = (w <= h) ? h : w;
            AcsBackend.getInstance().setWindowSize(hi, lo);
        } else if (rotation == 2) {
            int hi = (w > h) ? w : h;
            int lo = (w > h) ? h : w;
            AcsBackend.getInstance().setWindowSize(hi, lo);
        }
        AcsInputEx.sendAdjustedMouse(rotation, flip);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchHandler != null) {
            touchHandler.onTouch(v, event);
        }
        // The handler sees every touch; the result comes from AcsInputEx when forwarding is on,
        // otherwise true consumes the event.
        return forwardTouch ? inputEx.onTouch(v, event) : true;
    }
}
