/*
 * A countdown that shows remaining whole seconds on a text view and blocks clicks, then restores a
 * retry label and clickability when done. setTimeButton must be called before start, since both
 * callbacks use the field directly.
 */
package com.xh.sdk.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer {

    TextView timeButton;

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        timeButton.setText("重新获取");
        timeButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeButton.setClickable(false);
        // Integer division drops the remainder, so 59800 ms shows as 59秒.
        timeButton.setText(millisUntilFinished / 1000 + "秒");
    }

    public void setTimeButton(TextView timeButton) {
        this.timeButton = timeButton;
    }
}
