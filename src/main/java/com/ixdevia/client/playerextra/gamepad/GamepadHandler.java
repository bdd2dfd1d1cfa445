/*
 * Turns Android gamepad input into byte-encoded events for a Callback. Each key or generic motion
 * event goes to GamepadMapping first. Only when the mapping does not consume it does
 * GamepadEventWriter encode it into one shared buffer, which is passed to the callback with the
 * written length. The mapping can also send touch motion back through onTouchMotionEvent, and that
 * is encoded the same way with the given width and height.
 */
package com.ixdevia.client.playerextra.gamepad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class GamepadHandler implements GamepadMapping.TouchListener {

    private static final String TAG = "GamepadHandler";

    public interface Callback {
        void onInputEvent(byte[] events, int eventsSize);
    }

    private GamepadMapping mGamepadMapping;

    private byte[] mEventsBuffer;

    private Callback mCallback;

    public GamepadHandler(final Context context, final String mappingText, Callback cb) {
        mCallback = cb;
        // The buffer is reused for every event and written from offset 0, so its contents hold
        // only until the next dispatch.
        mEventsBuffer = new byte[1024];
        mGamepadMapping = new GamepadMapping(context, mappingText, this);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent e) {
        // With no callback, the event is reported as unhandled so Android processes it normally.
        if (mCallback == null) {
            return false;
        }

        if (mGamepadMapping.mapMotionEvent(e)) {
            return true;
        }

        final int size = GamepadEventWriter.write(mEventsBuffer, 0, e);
        mCallback.onInputEvent(mEventsBuffer, size);
        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent e) {
        if (mCallback == null) {
            return false;
        }

        final int keycode = e.getKeyCode();

        if (mGamepadMapping.mapKeyEvent(e)) {
            return true;
        }

        /* Only process if it's a gamepad button */
        if (KeyEvent.isGamepadButton(keycode)) {
            final int size = GamepadEventWriter.write(mEventsBuffer, 0, e);
            mCallback.onInputEvent(mEventsBuffer, size);
            return true;
        }

        return false;
    }

    @Override
    public void onTouchMotionEvent(MotionEvent motionEvent, int width, int height) {
        if (motionEvent != null && mCallback != null) {
            final int size = GamepadEventWriter.write(mEventsBuffer, 0, motionEvent, 0, 0, width, height);
            mCallback.onInputEvent(mEventsBuffer, size);
        }
    }

    public void release() {
        mGamepadMapping.release();
    }
}
