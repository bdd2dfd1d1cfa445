package zennorio.sdk.core.player;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

class InputForwarder implements InputHandler {
    final PlayerDaemon owner;

    InputForwarder(PlayerDaemon owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.recordPipeline.onTouch(v, event);
        return true;
    }

    @Override
    public boolean onKey(View v, KeyEvent event) {
        owner.recordPipeline.onKey(v, event);
        return true;
    }
}
