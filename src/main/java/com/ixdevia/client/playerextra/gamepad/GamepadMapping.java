package com.ixdevia.client.playerextra.gamepad;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Gamepad to touch mapping. mappingText is a JSON object
 * {"width":w,"height":h,"keys":{"keyCode":[x,y],...}}; a mapped button is sent as a touch
 * at (x,y) in a w x h frame. Any other text (such as a bare package name) maps nothing.
 */
final class GamepadMapping {

    interface TouchListener {
        void onTouchMotionEvent(MotionEvent motionEvent, int width, int height);
    }

    private final TouchListener listener;
    private final SparseArray<int[]> keys = new SparseArray<>();
    private int width, height;

    GamepadMapping(Context context, String mappingText, TouchListener listener) {
        this.listener = listener;
        try {
            JSONObject mapping = new JSONObject(mappingText);
            width = mapping.getInt("width");
            height = mapping.getInt("height");
            JSONObject map = mapping.getJSONObject("keys");
            for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray point = map.getJSONArray(key);
                keys.put(Integer.parseInt(key), new int[]{point.getInt(0), point.getInt(1)});
            }
        } catch (Exception e) {
            keys.clear();
        }
    }

    // Sticks and triggers are not mapped.
    boolean mapMotionEvent(MotionEvent e) {
        return false;
    }

    // true when the button is mapped: its down/up went out as a touch down/up.
    boolean mapKeyEvent(KeyEvent e) {
        int[] point = keys.get(e.getKeyCode());
        if (point == null) {
            return false;
        }
        if (e.getRepeatCount() == 0) {
            int action = e.getAction() == KeyEvent.ACTION_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            long now = SystemClock.uptimeMillis();
            MotionEvent touch = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
            listener.onTouchMotionEvent(touch, width, height);
            touch.recycle();
        }
        return true;
    }

    void release() {
        keys.clear();
    }
}
