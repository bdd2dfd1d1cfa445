package zennorio.sdk.core.player;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch and key input, each delivered with the view that received it.
 */
public interface InputHandler {

    // 处理触屏事件
    boolean onTouch(View v, MotionEvent event);

    // 处理键盘事件
    boolean onKey(View v, KeyEvent event);

}
