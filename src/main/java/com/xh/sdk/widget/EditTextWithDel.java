/*
 * An EditText that shows a clear icon at its right end while it has focus and holds text, and
 * empties itself when that icon is tapped. The icon's state is recomputed after every text change
 * and on focus changes. The touch handler tests whether a finger lift lands inside the icon's box.
 * setAlwaysHideDelete only affects later updates and does not remove an icon already on screen,
 * which hideDelete does.
 */
package com.xh.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.tools.ResourcesUtil;

public class EditTextWithDel extends EditText {

    private Drawable mImgNormal;
    /**
     * Boxed flag read in setDrawable, onFocusChanged and onTouchEvent; passing null to
     * setAlwaysHideDelete makes those unboxing reads throw.
     */
    private Boolean mAlwaysHideDelete = false; // 是否总是隐藏删除按钮

    private Boolean mIsBuryPoint = true;

    public EditTextWithDel(Context context) {
        super(context);
        init(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    private void init(Context context) {
        final EditTextWithDel editText = this;
        // The icon is looked up by resource name when the view is built, loaded once, and reused
        // each time it is shown.
        mImgNormal = context.getDrawable(ResourcesUtil.getDrawableId(context, "xh_dl_del_default"));
        // Leaves 2dp between the text and the right-hand icon, and this gap is part of the total
        // right padding used by the tap test.
        setCompoundDrawablePadding(PixUtils.dp2px(2));


        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIsBuryPoint) {
                    if (s != null && s.length() > 0) {
                        mIsBuryPoint = false;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the icon appears with the first character and
                // disappears when the text is emptied, including by setText("") from the touch
                // handler.
                editText.setDrawable();
            }
        });

        // set defaut drawable
        setDrawable();
    }

    // 设置删除图片
    private void setDrawable() {
        if (mAlwaysHideDelete) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        try {
            // Both conditions are needed: text "a" without focus still hides the icon, and so does
            // focus with empty text.
            if (length() >= 1 && hasFocus()) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, mImgNormal,
                        null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    // 隐藏删除图片
    public void hideDelete() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        /*
         * 总是隐藏删除按钮
         */
        if (mAlwaysHideDelete) {
            return;
        }

        // Losing focus always clears the icon. Gaining focus shows it only if text exists; with
        // empty text the drawables stay cleared from the earlier blur.
        if (!focused) {
            // 隐藏删除按钮
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (length() > 0) {
            // 显示删除按钮
            setCompoundDrawablesWithIntrinsicBounds(null, null, mImgNormal,
                    null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * 总是隐藏删除按钮 或者 删除图标为null
         */
        if (mAlwaysHideDelete || mImgNormal == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Index 2 is the right drawable in left, top, right, bottom order. It is null
                // whenever the icon is hidden, so taps then fall through untouched.
                if (getCompoundDrawables()[2] != null) {

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    int ph = getCompoundDrawables()[2].getBounds().height(); // 删除图标的高
                    int eh = getHeight(); // EditText的高
                    // The icon is assumed vertically centred. With a view height of 120 and an
                    // icon of 48, plus is 36, so y must lie strictly between 36 and 84.
                    int plus = (eh - ph) / 2; // 删除图标上边缘的位置

                    // Horizontally, the hit zone runs from where the right compound area starts
                    // (width minus total right padding, which covers icon and drawable padding) to
                    // the plain right padding. Width 600, total 80 and padding 30 give x in (520,
                    // 570).
                    boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                            && (x < (getWidth() - getPaddingRight()));
                    boolean isInnerHeight = (y > plus) && (y < plus + ph);

                    if (isInnerWidth && isInnerHeight) {

                        setText("");
                    }
                }

                break;

            default:
                break;
        }

        // The event always reaches the superclass, so normal cursor and focus handling still
        // happens after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 设置总是隐藏删除图标
     */
    public void setAlwaysHideDelete(Boolean isAlwaysHideDelete) {
        mAlwaysHideDelete = isAlwaysHideDelete;
    }

}
