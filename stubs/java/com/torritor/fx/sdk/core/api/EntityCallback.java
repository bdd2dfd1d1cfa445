/* Stand-in for the publisher's fx SDK core: Retrofit callback; an HTTP error, or an exception thrown in onResponse, goes to onFailure. */
package com.torritor.fx.sdk.core.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class EntityCallback<T> implements Callback<T> {

    public abstract void onResponse(Call<T> call, T data) throws Exception;

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        try {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code());
            }
            onResponse(call, response.body());
        } catch (Exception e) {
            onFailure(call, e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("fx-http", "request failed: " + call.request().url(), t);
    }
}
