package com.xh.libnetwork;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * SDK HTTP client: {@code ApiService.post(path).addParam(params).execute(callback)} sends the
 * params as a form POST to sBaseUrl + path, without blocking the caller.
 */
public class ApiService {

    public static String sBaseUrl;
    private static OkHttpClient sClient = new OkHttpClient();

    /** interceptor may be null. */
    public static void init(String baseUrl, Interceptor interceptor) {
        sBaseUrl = baseUrl;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        sClient = builder.build();
    }

    public static PostRequest post(String path) {
        return new PostRequest(sBaseUrl + path);
    }

    public static class PostRequest {
        private final String url;
        private final HashMap<String, Object> params = new HashMap<>();

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest addParam(HashMap<String, Object> params) {
            this.params.putAll(params);
            return this;
        }

        /** The callback gets onSuccess for a 2xx JSON body, else onError with the reason. */
        public <T> void execute(final JsonCallback<T> callback) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            Request request;
            try {
                request = new Request.Builder().url(url).post(form.build()).build();
            } catch (IllegalArgumentException e) {
                deliver(callback, false, 0, "bad url: " + url, null);
                return;
            }
            sClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callback, false, 0, String.valueOf(e.getMessage()), null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        String text = body == null ? "" : body.string();
                        if (!response.isSuccessful()) {
                            deliver(callback, false, response.code(), "HTTP " + response.code(), null);
                            return;
                        }
                        T parsed = callback.parse(text);
                        if (parsed == null) {
                            deliver(callback, false, response.code(), "empty body", null);
                        } else {
                            deliver(callback, true, response.code(), response.message(), parsed);
                        }
                    } catch (Exception e) {
                        deliver(callback, false, response.code(), String.valueOf(e.getMessage()), null);
                    }
                }
            });
        }

        private static <T> void deliver(final JsonCallback<T> callback, boolean success, int status,
                                        String message, T body) {
            final ApiResponse<T> response = new ApiResponse<>();
            response.success = success;
            response.status = status;
            response.message = message;
            response.body = body;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (response.success) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                }
            });
        }
    }
}
