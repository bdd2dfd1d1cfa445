/*
 * EditText that forwards soft-keyboard input to the remote input API. Key presses arrive through
 * onKey. Text typed through the IME is diffed by length in onTextChanged: growth sends the new
 * characters as text, and shrinkage sends one delete key. Setting the view VISIBLE clears its text
 * and raises the keyboard, while any other visibility hides it. Keyboard state is inferred from
 * the window's visible frame, and showing falls back to InputMethodManager when a synthetic tap
 * does not open the keyboard.
 */
package com.cylara.acsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cylara.acsdk.adapter.AcsInputEx;

public class SoftInputView extends EditText implements View.OnKeyListener, TextWatcher {

    /**
     * Text length at the last change, compared with the new length to tell typing from deletion.
     */
    private int lastLength;

    public SoftInputView(Context context) {
        super(context);
    }

    public SoftInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftInput(Activity activity, View view) {
        // Does nothing unless the keyboard is judged visible. A null view falls back to the
        // current focus, and with no focus nothing is hidden.
        if (isSoftInputShown(activity)) {
            if (view == null) {
                view = activity.getCurrentFocus();
            }
            if (view != null) {
                final IBinder binder = view.getApplicationWindowToken();
                InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(binder, 0);
            }
        }
    }

    /**
     * 可见区域底部低于视图高度的2/3时认为软键盘已显示
     */
    private static boolean isKeyboardShownFor(View mainContentView) {
        int height = mainContentView.getHeight();
        Rect windowVisibleDisplayFrame = new Rect();
        mainContentView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        // Example: decor height 1800 gives a threshold of 1200, so a frame bottom of 1000 counts
        // as shown and 1800 does not. The arithmetic is integer, with the multiply done first, so
        // height 1000 gives 666.
        return height * 2 / 3 > windowVisibleDisplayFrame.bottom;
    }

    public static boolean isSoftInputShown(Activity activity) {
        // Measuring the decor view judges the whole activity window, not any particular view.
        return isKeyboardShownFor(activity.getWindow().getDecorView());
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Activity activity, View view) {
        if (!isSoftInputShown(activity)) {
            // A synthetic tap on the view is tried first.
            sendTapEvent(view);

            //防止 sendTapEvent 无法弹出小键盘
            if (!isSoftInputShown(activity)) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    private static void sendTapEvent(View view) {
        // Down and up use fresh uptime stamps and zero meta state, and are dispatched one after
        // the other with no delay.
        float x = view.getX();
        float y = view.getY();
        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime;
        MotionEvent downEv =
                MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(downEv);
        final long upDowntime = SystemClock.uptimeMillis();
        final long upEventTime = upDowntime;
        MotionEvent upEv =
                MotionEvent.obtain(upDowntime, upEventTime, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(upEv);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are added on attach and removed on detach, so a detached view forwards
        // nothing.
        setOnKeyListener(this);
        addTextChangedListener(this);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnKeyListener(null);
        removeTextChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
        // Called for both key down and key up; sendKeyCode sends a whole press, so only key down
        // sends it. Returning true consumes every key.
        if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
            sendKeyCode(arg1);
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Example: typing d after abc gives start 3, before 0, count 1, so d is sent. When before
        // is nonzero, only one character at start plus before is sent; a composed ab becoming abc
        // gives start 0, before 2, and sends c.
        if (arg0.length() > lastLength) {
            lastLength = arg0.length();
            String msg = "";
            if (arg2 == 0) {
                msg = arg0.subSequence(arg1, arg1 + arg3).toString();
            } else {
                msg = arg0.subSequence(arg1 + arg2, arg1 + arg2 + 1).toString();
            }
            sendText(msg);
        } else if (arg0.length() < lastLength) {
            lastLength = arg0.length();
            sendKeyCode(KeyEvent.KEYCODE_DEL);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    public void refreshVisibility() {
        // A GONE view is shown; a VISIBLE or INVISIBLE one becomes GONE.
        setShownState(getVisibility() == GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // While attached, clearing a nonempty field fires onTextChanged with a shorter length,
            // which sends one delete key and resets lastLength to 0.
            setText("");
            showKeyboard();
        } else {
            // INVISIBLE hides the keyboard just as GONE does.
            hideKeyboard();
        }
    }

    public void setShownState(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }


    protected void sendText(CharSequence text) {
        AcsInputEx.sendTextInput(text.toString());
    }

    protected void sendKeyCode(int code) {
        // Every key code, including the delete from text shrinkage, is passed to
        // AcsInputEx.clearMouseButtons.
        AcsInputEx.clearMouseButtons(code);
    }

    private void showKeyboard() {
        // The view's context must be an Activity, or this cast throws ClassCastException.
        showSoftInput((Activity) getContext(), this);
    }

    private void hideKeyboard() {
        hideSoftInput((Activity) getContext(), this);
    }
}
