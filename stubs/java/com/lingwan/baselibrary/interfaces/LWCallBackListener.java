/*
 * Stand-in for the vendor channel SDK's base-library callback (no registry serves it): pay and
 * real-name results.
 */
package com.lingwan.baselibrary.interfaces;

public interface LWCallBackListener {
    void onSuccess(Object result);

    void onFailure(int code, String message);
}
