package com.ixdevia.client.playerextra.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

/**
 * Serializes gamepad input for AcsInputEx.sendInputBytes, big-endian, one event per call:
 * <pre>
 * motion: type=1:1 action:1 deviceId:4 count:1 { axis:1 value:float4 } x count
 * key:    type=2:1 action:1 deviceId:4 keyCode:4 metaState:4
 * touch:  type=3:1 action:1 actionIndex:1 width:2 height:2 count:1 { id:1 x:2 y:2 } x count
 * </pre>
 * Each method writes at off and returns the number of bytes written.
 */
final class GamepadEventWriter {
    private static final int[] AXES = {
            MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
            MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};

    private GamepadEventWriter() {
    }

    static int write(byte[] buf, int off, MotionEvent e) {
        ByteBuffer out = ByteBuffer.wrap(buf, off, buf.length - off);
        out.put((byte) 1).put((byte) e.getActionMasked()).putInt(e.getDeviceId()).put((byte) AXES.length);
        for (int axis : AXES) {
            out.put((byte) axis).putFloat(e.getAxisValue(axis));
        }
        return out.position() - off;
    }

    static int write(byte[] buf, int off, KeyEvent e) {
        ByteBuffer out = ByteBuffer.wrap(buf, off, buf.length - off);
        out.put((byte) 2).put((byte) e.getAction()).putInt(e.getDeviceId())
                .putInt(e.getKeyCode()).putInt(e.getMetaState());
        return out.position() - off;
    }

    // dx/dy shift every pointer; width/height give the frame the points belong to.
    static int write(byte[] buf, int off, MotionEvent e, int dx, int dy, int width, int height) {
        ByteBuffer out = ByteBuffer.wrap(buf, off, buf.length - off);
        int count = e.getPointerCount();
        out.put((byte) 3).put((byte) e.getActionMasked()).put((byte) e.getActionIndex())
                .putShort((short) width).putShort((short) height).put((byte) count);
        for (int i = 0; i < count; i++) {
            out.put((byte) e.getPointerId(i))
                    .putShort((short) (e.getX(i) + dx)).putShort((short) (e.getY(i) + dy));
        }
        return out.position() - off;
    }
}
