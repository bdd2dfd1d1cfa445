package com.xh.sdk.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.xh.libcommon.tools.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image on a worker thread and hands the bitmap (null on failure) to the listener on
 * the main thread.
 */
public class AsyncImageLoader {
    private final Handler handler;

    public interface onImageLoaderListener {
        void onImageLoader(Bitmap bitmap, String url);
    }

    public AsyncImageLoader(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void downloadImage(final String url, final onImageLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    LogUtil.d("downloadImage " + url + " : " + e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoader(result, url);
                    }
                });
            }
        }).start();
    }
}
