package com.zallevan.client.api;

/**
 * Answer of an asynchronous request: the response body on success, the error (JSON where the
 * request layer has one) otherwise. Uploads also report progress.
 */
public interface IRequestListener {
    void onSuccess(String result);

    void onError(String error);

    default void onProgress(String uploadModel, float progress) {
    }
}
