/*
 * Static helpers that turn a URL, a resource id or a file path into a Bitmap, and wrap a Bitmap or
 * an image file in a BitmapDrawable that uses the context's resources. Only the URL loader does
 * its own I/O and error handling; the others pass straight to BitmapFactory.
 */
package com.sq.sdk.zennorio.ui.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UIHelper {


    /**
     * Blocks on a network fetch, so Android requires it to run off the main thread. Any
     * IOException is printed and gives null, as does a response BitmapFactory cannot decode; the
     * stream is closed in finally either way.
     */
    public static Bitmap getBitmapFromURL(final String url) {
        Bitmap b = null;
        InputStream is = null;
        try {
            Log.e("getBitmapFromURL ", url);
            URL tempUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) tempUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            b = BitmapFactory.decodeStream(is);
            Log.e("Bitmap", "returned");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    public static Bitmap getBitmapFromResId(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmapFromFilePath(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }


    /**
     * decodeFile gives null for a missing or unreadable file, and that null is wrapped as is,
     * without a check.
     */
    public static Drawable getDrawable(Context context, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }


    public static Drawable getDrawable(Context context, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }
}
