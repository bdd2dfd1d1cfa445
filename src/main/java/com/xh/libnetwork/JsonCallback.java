package com.xh.libnetwork;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives a request's result on the main thread. The JSON body is parsed (Gson) into the type
 * argument of the anonymous subclass, e.g. {@code new JsonCallback<LoginBean>() {...}}.
 */
public abstract class JsonCallback<T> {

    private static final Gson GSON = new Gson();

    public void onSuccess(ApiResponse<T> response) {
    }

    public void onError(ApiResponse<T> response) {
    }

    /** null for an empty body; throws when the body does not fit the type. */
    T parse(String json) {
        Type type = getClass().getGenericSuperclass();
        Type bodyType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        return GSON.fromJson(json, bodyType);
    }
}
