/*
 * Bridges player input callbacks onto the PlayerFragment's handler, so the fragment processes them
 * on that handler's thread. Key samples are posted as message 1215 and touch samples as message
 * 1216.
 */
package com.cylara.acsdk.widget;

import android.os.Message;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.AcsInput;

class PlayerCtrlCallback implements AcsPlayer.CtrlCallback {
    private final PlayerFragment fragment;

    PlayerCtrlCallback(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKey(AcsInput.KeySample keySample) {
        // Input that arrives while the fragment has no handler is dropped silently.
        if (fragment.handler != null) {
            Message message = Message.obtain(null, 1215, keySample);
            fragment.handler.sendMessage(message);
        }
    }

    @Override
    public void onTouch(AcsInput.TouchSample touchSample) {
        if (fragment.handler != null) {
            // Unlike keys, touch samples pass through AcsInput.copyTouchSample before queuing, and
            // the message carries its result.
            AcsInput.TouchSample sample = AcsInput.copyTouchSample(touchSample);
            Message message = Message.obtain(null, 1216, sample);
            fragment.handler.sendMessage(message);
        }
    }
}
