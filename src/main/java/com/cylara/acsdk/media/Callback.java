package com.cylara.acsdk.media;

/**
 * Receives one value, e.g. an extension message handed to its registered handler.
 */
public interface Callback<T> {
    void execute(T value);
}
