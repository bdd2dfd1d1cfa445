/*
 * An EditText that shows its right compound drawable as a clear button only while there is text,
 * and also only while focused when focus changes; tapping that icon clears the field. The
 * drawables from the layout are captured once in init, and every later show or hide rebuilds all
 * four from that snapshot, swapping only the right one. Text changes reach an optional
 * OnTextChangeListener: onTextChanged arrives through the view's own hook, and the other two
 * through an inner TextWatcher.
 */
package com.sq.sdk.zennorio.ui.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RightIconEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Mirror of TextWatcher's callbacks; a single listener, set through setOnTextChangeListener,
     * receives all three events.
     */
    public interface OnTextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void afterTextChanged(Editable s);
    }

    //隐藏和显示按钮的Drawable，其中mCompoundRightDrawable即为EditText右边的删除按钮
    private Drawable[] mCompoundDrawables;
    private Drawable mCompoundRightDrawable;

    private OnTextChangeListener mOnTextChangeListener;

    public RightIconEditText(Context context) {
        this(context, null);
    }

    public RightIconEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RightIconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        //get drawable参数为左上右下，对应的索引分别为0，1，2，3
        mCompoundDrawables = getCompoundDrawables();
        // Index 2 is the right drawable; if the layout sets none it stays null, and the clear
        // button stays off until setCompoundRightDrawable supplies one.
        mCompoundRightDrawable = mCompoundDrawables[2];

        setCleanIconVisible(false);
        // Registers this view as its own focus listener; a later setOnFocusChangeListener call
        // replaces it and stops the focus-based hiding.
        setOnFocusChangeListener(this);
        // onTextChanged already runs as the view's own text-change hook, so the watcher only
        // forwards the before and after callbacks.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                RightIconEditText.this.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                RightIconEditText.this.afterTextChanged(s);
            }
        });
    }

    //根据控件的属性，进行隐藏和显示按钮图片
    public void setCleanIconVisible(boolean isVisiable) {
        // The early return also makes calls that arrive before init, such as text set while the
        // superclass is being built, do nothing.
        if (mCompoundRightDrawable == null) return;

        setCompoundDrawablesWithIntrinsicBounds(mCompoundDrawables[0],
                mCompoundDrawables[1],
                isVisiable ? mCompoundRightDrawable : null,
                mCompoundDrawables[3]);
    }

    /**
     * 当焦点改变的时候工作的方法
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) //聚焦在有内容的时候，才显示删除按钮
        {
            setCleanIconVisible(getText().length() > 0);
        } else {
            setCleanIconVisible(false);
        }
    }

    /**
     * 弹起时若落点位于右侧drawable区域，则清空内容并隐藏删除按钮。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean isInnerWidth, isInnerHeight;//分别表示落点是否在控件水平和竖直范围内

            if (mCompoundRightDrawable != null) { //判断右侧Drawable
                // The hit band runs from the inner edge of the right drawable area to the right
                // padding: with width 300, paddingRight 10 and compoundPaddingRight 50, x must
                // fall in (250, 290). While the icon is hidden both bounds are equal, so no tap
                // matches.
                isInnerWidth = (getWidth() - getCompoundPaddingRight() < event.getX()
                        && getWidth() - getPaddingRight() > event.getX());
                isInnerHeight = true; //宽度判断已经可以确定点击范围

                if (isInnerWidth && isInnerHeight) {
                    setText("");
                    setCleanIconVisible(false);
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (null != mOnTextChangeListener) {
            mOnTextChangeListener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the icon for any non-empty text even without focus, for example when text is set
        // from code.
        setCleanIconVisible(s.toString().length() > 0);
        if (null != mOnTextChangeListener) {
            mOnTextChangeListener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null != mOnTextChangeListener) {
            mOnTextChangeListener.afterTextChanged(s);
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    /**
     * Keeps the left, top and bottom drawables captured in init. Passing null removes the clear
     * button for good, because setCleanIconVisible then returns early.
     */
    public void setCompoundRightDrawable(Drawable drawable) {
        mCompoundRightDrawable = drawable;
        setCompoundDrawablesWithIntrinsicBounds(mCompoundDrawables[0],
                mCompoundDrawables[1],
                getText().length() > 0 ? mCompoundRightDrawable : null,
                mCompoundDrawables[3]);
    }
}
