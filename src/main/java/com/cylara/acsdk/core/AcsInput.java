package com.cylara.acsdk.core;

import android.hardware.SensorEvent;
import android.location.Location;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input samples handed to the native layer, and the geometry touches are mapped with: a touch
 * at (x, y) on a view of viewWidth x viewHeight reaches the remote side at
 * (x * inputWidth / viewWidth, y * inputHeight / viewHeight) once both sizes are known.
 */
public class AcsInput {
    private static int viewWidth, viewHeight, inputWidth, inputHeight;
    /**
     * Display rotation and flip the remote side applies to pointer input; -1 for none.
     */
    protected static int rotation = -1, flip = -1;

    protected AcsInput() {
    }

    public static native void nativeClassInit();

    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public static void updateOrientation(int rotation, int flip) {
        AcsInput.rotation = rotation;
        AcsInput.flip = flip;
    }

    /**
     * Forgets the geometry of the previous session.
     */
    public static void reset() {
        viewWidth = viewHeight = inputWidth = inputHeight = 0;
        rotation = flip = -1;
    }

    public static TouchSample copyTouchSample(TouchSample src) {
        TouchSample copy = new TouchSample();
        copy.action = src.action;
        copy.downTime = src.downTime;
        copy.eventTime = src.eventTime;
        copy.pointerCount = src.pointerCount;
        copy.ids = src.ids.clone();
        copy.x = src.x.clone();
        copy.y = src.y.clone();
        copy.pressure = src.pressure.clone();
        return copy;
    }

    private static float scale(float value, int to, int from) {
        return (to > 0 && from > 0) ? value * to / from : value;
    }

    public static class KeySample {
        public int action;
        public int keyCode;
        public int metaState;
        public int repeatCount;
        public int deviceId;
        public int scanCode;
        public int flags;
        public int source;
        public long downTime;
        public long eventTime;

        public void set(KeyEvent event) {
            action = event.getAction();
            keyCode = event.getKeyCode();
            metaState = event.getMetaState();
            repeatCount = event.getRepeatCount();
            deviceId = event.getDeviceId();
            scanCode = event.getScanCode();
            flags = event.getFlags();
            source = event.getSource();
            downTime = event.getDownTime();
            eventTime = event.getEventTime();
        }

        public KeyEvent toKeyEvent() {
            return new KeyEvent(downTime, eventTime, action, keyCode, repeatCount, metaState,
                    deviceId, scanCode, flags, source);
        }
    }

    public static class TouchSample {
        /**
         * MotionEvent action, pointer index included.
         */
        public int action;
        public long downTime;
        public long eventTime;
        public int pointerCount;
        public int[] ids = new int[0];
        public float[] x = new float[0];
        public float[] y = new float[0];
        public float[] pressure = new float[0];

        public void set(MotionEvent event) {
            action = event.getAction();
            downTime = event.getDownTime();
            eventTime = event.getEventTime();
            pointerCount = event.getPointerCount();
            if (ids.length != pointerCount) {
                ids = new int[pointerCount];
                x = new float[pointerCount];
                y = new float[pointerCount];
                pressure = new float[pointerCount];
            }
            for (int i = 0; i < pointerCount; i++) {
                ids[i] = event.getPointerId(i);
                x[i] = scale(event.getX(i), inputWidth, viewWidth);
                y[i] = scale(event.getY(i), inputHeight, viewHeight);
                pressure[i] = event.getPressure(i);
            }
        }

        public MotionEvent toMotionEvent() {
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointerCount];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
            for (int i = 0; i < pointerCount; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = ids[i];
                props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = x[i];
                coords[i].y = y[i];
                coords[i].pressure = pressure[i];
                coords[i].size = 1f;
            }
            return MotionEvent.obtain(downTime, eventTime, action, pointerCount, props, coords,
                    0, 0, 1f, 1f, 0, 0, 0, 0);
        }
    }

    public static class MouseSample {
        public int buttons;
        public int x;
        public int y;
        public float vScroll;
        public float hScroll;
    }

    /**
     * type is the Android sensor type, or 100 for a location (latitude, longitude, altitude,
     * speed, bearing, accuracy) and 101 for cell info (six values).
     */
    public static class SensorSample {
        public int type;
        public long timestamp;
        public final float[] values = new float[6];

        public void set(int type, SensorEvent event) {
            this.type = type;
            timestamp = event.timestamp;
            java.util.Arrays.fill(values, 0f);
            System.arraycopy(event.values, 0, values, 0, Math.min(values.length, event.values.length));
        }

        public void set(int type, Location location) {
            this.type = type;
            timestamp = location.getTime();
            values[0] = (float) location.getLatitude();
            values[1] = (float) location.getLongitude();
            values[2] = (float) location.getAltitude();
            values[3] = location.getSpeed();
            values[4] = location.getBearing();
            values[5] = location.getAccuracy();
        }

        public void set(int type, float[] data) {
            this.type = type;
            timestamp = Clock.now();
            System.arraycopy(data, 0, values, 0, values.length);
        }
    }
}
