/*
 * Loads a remote image through AsyncImageLoader and reports it to an OpenImageCallback. A non-null
 * bitmap goes to onSuccess and a null one to onFail, each with the URL the loader returns.
 */
package com.xh.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.xh.sdk.tools.image.AsyncImageLoader;

/**
 * 远程下载图片工具类
 */
public class OpenImageUtils {

    private AsyncImageLoader imageLoader;//图片下载管理器

    public interface OpenImageCallback {
        /**
         * 加载远程图片成功
         *
         * @param bitmap
         * @param imageUrl
         */
        void onSuccess(Bitmap bitmap, String imageUrl);

        /**
         * 加载远程图片失败
         *
         * @param imageUrl
         */
        void onFail(String imageUrl);
    }

    /**
     * 初始化
     *
     * @param mContext
     */
    public OpenImageUtils(Context mContext) {
        printLog("初始化");
        imageLoader = new AsyncImageLoader(mContext);
    }

    /**
     * 加载远程图片
     *
     * @param imageUrl
     */
    public void loadBitmap(String imageUrl, final OpenImageCallback callback) {
        printLog("加载图片");
        // callback must be non-null. Each load result reaches exactly one of its two methods.
        imageLoader.downloadImage(imageUrl, new AsyncImageLoader.onImageLoaderListener() {
            @Override
            public void onImageLoader(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    callback.onSuccess(bitmap, url);
                } else {
                    callback.onFail(url);
                }
            }
        });
    }

    /**
     * Writes to standard output with an "openImage-->" prefix rather than through LogUtil.
     */
    public void printLog(String info) {
        System.out.println("openImage-->" + info);
    }
}
