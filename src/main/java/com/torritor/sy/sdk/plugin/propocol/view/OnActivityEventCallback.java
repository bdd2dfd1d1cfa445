package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * Implemented by the activity that hosts GuidanceFragment / GuidanceDisagreeTipFragment: the
 * fragments' buttons hand the user's choice to it.
 */
public interface OnActivityEventCallback {

    /** Refused on the guidance screen: show the disagree tip instead. */
    void replaceToTip();

    void agreeProtocol();

    void disagreeProtocol();
}
