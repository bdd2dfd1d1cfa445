package com.ixdevia.client.playerextra.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamepadHandlerTest {
    @Test
    public void mappedButtonIsSentAsTouchOtherInputAsEvents() {
        List<ByteBuffer> sent = new ArrayList<>();
        GamepadHandler handler = new GamepadHandler(RuntimeEnvironment.getApplication(),
                "{\"width\":1280,\"height\":720,\"keys\":{\"96\":[100,200]}}",
                (events, size) -> sent.add(ByteBuffer.wrap(Arrays.copyOf(events, size))));

        assertTrue(handler.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        ByteBuffer touch = sent.get(0);
        assertEquals(3, touch.get());
        assertEquals(MotionEvent.ACTION_DOWN, touch.get());
        touch.get();
        assertEquals(1280, touch.getShort());
        assertEquals(720, touch.getShort());
        assertEquals(1, touch.get());
        touch.get();
        assertEquals(100, touch.getShort());
        assertEquals(200, touch.getShort());

        assertTrue(handler.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B)));
        ByteBuffer key = sent.get(1);
        assertEquals(2, key.get());
        assertEquals(KeyEvent.ACTION_UP, key.get());
        key.getInt();
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, key.getInt());

        assertTrue(handler.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0, 0)));
        ByteBuffer stick = sent.get(2);
        assertEquals(1, stick.get());
        stick.position(7);
        assertEquals(MotionEvent.AXIS_X, stick.get());
        assertEquals(0.5f, stick.getFloat(), 0f);

        assertFalse(handler.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(3, sent.size());
    }
}
