/*
 * Stand-in for the vendor channel SDK's logout notice (part of WXinSDK, which no registry serves):
 * called when the player signs out in the SDK's own float view.
 */
package com.wx.fx.core.interfaces;

public interface LogoutCallback {
    void logout();
}
