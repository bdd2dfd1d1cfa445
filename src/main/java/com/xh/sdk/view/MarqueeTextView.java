package com.xh.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * One line of text that scrolls from the right edge of the scroll width to the left, again and
 * again. coordinateY is the text baseline in px.
 */
public class MarqueeTextView extends TextView {
    private int coordinateY;
    private int scrollWidth;
    private float x;

    public MarqueeTextView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
    }

    public void setCoordinateY(int coordinateY) {
        this.coordinateY = coordinateY;
        requestLayout();
    }

    public void setScrollWidth(int scrollWidth) {
        this.scrollWidth = scrollWidth;
        x = scrollWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Paint paint = getPaint();
        setMeasuredDimension(scrollWidth > 0 ? scrollWidth : getMeasuredWidth(),
                Math.max(getMeasuredHeight(), coordinateY + (int) paint.descent()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        String text = getText().toString();
        canvas.drawText(text, x, coordinateY, paint);
        x -= 3;
        if (x < -paint.measureText(text)) {
            x = scrollWidth;
        }
        postInvalidateDelayed(30);
    }
}
