/*
 * Stand-in for the publisher SDK core's Retrofit callback: hands a successful response's body to
 * onResponse(body); an HTTP error, or an exception thrown there, goes to onFailure.
 */
package com.torritor.sy.sdk.core.http;

import android.util.Log;

import com.torritor.sy.sdk.core.exception.SyException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class EntityCallback<T> implements Callback<T> {

    public abstract void onResponse(T body) throws Exception;

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        try {
            if (!response.isSuccessful()) {
                throw new SyException("HTTP " + response.code());
            }
            onResponse(response.body());
        } catch (Exception e) {
            onFailure(call, e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("sy-http", "request failed: " + call.request().url(), t);
    }
}
