package com.xh.libcommon.interfaces;

/**
 * Result of an SDK request: the parsed body, or an error message.
 */
public interface CallBack<T> {
    void onSuccess(T t);

    void onError(String message);
}
