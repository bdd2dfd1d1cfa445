/*
 * Plain mutable settings holder for the floating UI. Its fields are public and stay at Java
 * defaults (0, null, false) unless set, except floatStyle, which starts as PHONE.
 */
package com.sq.sdk.zennorio;

import android.view.View;
import android.widget.PopupWindow;

public class FloatUIConfig {
    public boolean customizeSecPopupWinLocation;
    public int deviceListItemLayoutResId;
    public int deviceListLayoutBackgroundResId;
    public int deviceListMainLayoutResId;
    public int[] floatBtnNetRTTImgResId;
    public int[] floatIconLocation;
    public int floatIconResId;
    public int floatMenuGravity;
    public int floatMenuLayoutBackgroundResId;
    public int floatMenuLayoutResId;
    public FloatUIEventListener floatUIEventListener;
    public String[] menuNetRTTColors;
    public ICloudSdkApi.QualityLevel qualityLevelCfg;
    public int qualityListLayoutResId;
    public FloatStyle floatStyle = FloatStyle.PHONE;

    public enum FloatStyle {
        DEFAULT,
        PHONE,
        GAME
    }

    /**
     * Callbacks that receive a clicked View, or a PopupWindow together with a View.
     */
    public interface FloatUIEventListener {
        void clickedView(View view);

        void showPopupWindow(PopupWindow popupWindow, View view);
    }
}
