/*
 * Turns Android input callbacks, and key, text and byte input made by the SDK, into samples handed
 * to the AcsBackend singleton. Listener methods check this instance's flag and then call static
 * handle methods, which check the shared flag, fill one of six static sample objects and forward
 * it. Static senders enter at the handle step directly. Every caller refills the same static
 * samples, and only touch is forwarded through AcsInput.copyTouchSample instead of the shared
 * object. resetFromVersion and the native declarations talk to native code directly.
 */
package com.cylara.acsdk.adapter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.LogFacade;

import org.json.JSONObject;

import sdk.internal.cloud.sensor.LocationControl;
import sdk.internal.cloud.sensor.SensorControl;

/**
 * Forwards key, touch, location, sensor and cell input to AcsBackend. mBlocked gates only this
 * instance's listener callbacks. The static mControllable gates every path, including the static
 * send methods.
 */
public final class AcsInputEx extends AcsInput implements View.OnKeyListener, View.OnTouchListener,
        LocationListener, SensorEventListener {
    private static final String TAG = "AcsInputEx";

    /**
     * These samples are static, so every instance and every static sender writes into the same
     * objects; key, sensor, location and cell samples reach the backend as that shared instance.
     */
    private static final KeySample keySample = new KeySample();
    private static final TouchSample touchSample = new TouchSample();
    private static final MouseSample mouseSample = new MouseSample();
    private static final SensorSample sensorSample = new SensorSample();
    private static final SensorSample locationSample = new SensorSample();
    private static final SensorSample cellSample = new SensorSample();

    private boolean mBlocked = false;
    private static boolean mControllable = true; // whether input events are forwarded

    /**
     * Events that arrive while input is not controllable are dropped, not queued.
     */
    private static void handleKey(KeyEvent event) {
        if (mControllable) {
            keySample.set(event);
            AcsBackend.getInstance().handleKeyEvent(keySample);
        }
    }

    public static native void nativeReset(int major, int minor);

    /**
     * Example: version "3.7.1" splits into 3, 7 and 1, giving nativeReset(3, 7), so the third part
     * is ignored. A version without a dot or with non-numeric parts throws inside the try and is
     * swallowed, so no reset happens.
     */
    public static void resetFromVersion() {
        try {
            String json = AcsConfigEx.nativeGetPushProducer();
            JSONObject producer = new JSONObject(json).getJSONObject("producer");
            JSONObject general = producer.getJSONObject("general");
            String version = general.getString("version");
            String[] values = version.split("\\.");
            int major = Integer.valueOf(values[0]);
            int minor = Integer.valueOf(values[1]);
            nativeReset(major, minor);
        } catch (Exception e) {
        }
    }

    public static void setControllable(boolean controllable) {
        // Static, so the change applies at once to every instance and every static sender.
        mControllable = controllable;
        LogFacade.logInfo(TAG, "mControllable=" + mControllable);
    }

    public static void sendKey(int action, int code) {
        sendKeyEvent(action, code, 0);
    }

    public static void sendKeyEvent(int action, int code, int meta) {
        // Builds a synthetic keyboard KeyEvent and passes it through the same controllable check
        // as real key events.
        handleKey(createKeyEvent(action, code, meta));
    }

    private static void handleTouch(MotionEvent event) {
        if (mControllable) {
            touchSample.set(event);
            if (touchSample.action == MotionEvent.ACTION_CANCEL) {
                // a cancelled gesture is reported as a release
                touchSample.action = MotionEvent.ACTION_UP;
            }
            // The backend gets the result of AcsInput.copyTouchSample, not the shared touchSample
            // itself.
            AcsBackend.getInstance().handleTouchEvent(AcsInput.copyTouchSample(touchSample));
        }
    }

    private static void handleLocation(Location location) {
        if (mControllable) {
            locationSample.set(100, location); // sensor type used for location
            // Logs the first six location values at error level, so locationSample.values must
            // hold at least six entries after set.
            LogFacade.logErrorFormatted(TAG, "Location = %.2f, %.2f, %.2f, %.2f, %.2f, %.2f",
                    locationSample.values[0], locationSample.values[1], locationSample.values[2],
                    locationSample.values[3], locationSample.values[4], locationSample.values[5]);
            AcsBackend.getInstance().handleSensorEvent(locationSample);
        }
    }

    private static KeyEvent createKeyEvent(int action, int keyCode, int metaState) {
        long t = Clock.now();
        // Down time and event time come from one Clock.now() reading, with repeat count 0, device
        // id -1, scan code 0 and flags 0.
        return new KeyEvent(t, t, action, keyCode, 0, metaState, -1, 0, 0,
                InputDevice.SOURCE_KEYBOARD);
    }

    public static void clearMouseButtons(int keyCode) {
        // Down is sent before up, so the key ends released; each of the two events passes the
        // controllable check on its own.
        sendKey(KeyEvent.ACTION_DOWN, keyCode);
        sendKey(KeyEvent.ACTION_UP, keyCode);
    }

    public static void sendAdjustedMouse(int x, int y)
    {
        // When activityAutoRotate() is true, x and y are ignored and updateOrientation gets -1,
        // -1; otherwise the coordinates pass through unchanged.
        if (PlayerFragment.activityAutoRotate()) {
            updateOrientation(-1, -1);
        }
        else  {
            updateOrientation(x, y);
        }
    }

    private static void handleSensor(SensorEvent event) {
        if (mControllable) {
            // SensorControl.shouldDeliverEvent filters first, and the sample is tagged with the
            // event's own sensor type.
            if (SensorControl.shouldDeliverEvent(event)) {
                sensorSample.set(event.sensor.getType(), event);
                AcsBackend.getInstance().handleSensorEvent(sensorSample);
            }
        }
    }

    static native void nativeHandleInputEvent(byte[] buffer, int size);

    static native void nativeHandleKeyEvent(KeySample event);

    static native void nativeHandleJoypadEvent(int deviceId, int buttons, int leftX, int leftY, int rightX,
                                               int rightY, int leftTrigger, int rightTrigger, int hat);

    static native void nativeHandleMouseEvent(MouseSample event);

    static native void nativeHandleMouseEvent2(int buttons, int x, int y, float vScroll, float hScroll);

    static native void nativeHandleSensorEvent(SensorSample event);

    static native void nativeHandleTextInput(String text);

    static native void nativeHandleTouchEvent(TouchSample event);

    public static void sendTextInput(String text) {
        if (mControllable) {
            // Text goes to the backend as a plain String with no sample object, and is still gated
            // by the controllable flag.
            AcsBackend.getInstance().handleTextInput(text);
        }
    }

    public static void sendInputBytes(byte[] buffer, int size) {
        if (mControllable) {
            // The buffer and size are passed on together unchanged.
            AcsBackend.getInstance().handleInputEvent(buffer, size);
        }
    }

    public void setBlocked(boolean blocked) {
        mBlocked = blocked;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (!mBlocked) {
            handleKey(event);
        }
        // Returns true even while blocked, so the view treats every key as consumed and does not
        // handle it itself.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mBlocked) {
            handleTouch(event);
        }
        // Returns true even while blocked, so the view never handles touches itself.
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!mBlocked) {
            // reportCellInfo runs after every non-null location while unblocked, even when
            // mControllable is false and the location itself was dropped.
            if (location != null) {
                handleLocation(location);
                LocationControl.reportCellInfo();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LogFacade.logInfo(TAG, "status = " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LogFacade.logInfo(TAG, provider + " ON");
    }

    @Override
    public void onProviderDisabled(String provider) {
        LogFacade.logInfo(TAG, provider + " OFF");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!mBlocked) {
            // Null sensor events are dropped before the handle step.
            if (event != null) {
                handleSensor(event);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // sensor.getType() is called without a null check, so sensor must be non-null.
        LogFacade.logErrorFormatted(TAG, "sensor=%d, accuracy=%d",
                sensor.getType(), accuracy);
    }

    public static void handleCellInfo(int cell_type, float[] cell_values) {
        // Forwards only when cell_values has exactly six entries; any other length is dropped
        // silently.
        if (mControllable && cell_values.length == 6) {
            cellSample.set(101, cell_values); // sensor type used for cell info
            // cell_type only picks the log format. values[0] is logged as cell_type, and values[1]
            // to values[4] as mcc, mnc, lac, cid for type 1 or as mcc, sid, nid, bid for type 2.
            // Other types are forwarded with no log line. values[5] is forwarded but never logged,
            // and logged values are truncated to int, so 460.9 logs as 460.
            if (cell_type == 1) {
                LogFacade.logInfo(TAG,
                        String.format("cell_type=%d:mcc=%d:mnc=%d:lac=%d:cid=%d", (int) cell_values[0], (int) cell_values[1],
                                (int) cell_values[2], (int) cell_values[3], (int) cell_values[4]));
            } else if (cell_type == 2) {
                LogFacade.logInfo(TAG, String.format("cell_type=%d:mcc=%d:sid=%d:nid=%d:bid=%d", (int) cell_values[0],
                        (int) cell_values[1], (int) cell_values[2], (int) cell_values[3],
                        (int) cell_values[4]));
            }
            AcsBackend.getInstance().handleSensorEvent(cellSample);
        }
    }
}
