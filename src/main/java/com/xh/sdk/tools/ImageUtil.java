/*
 * Wraps an OpenImageUtils created for a context and loads bitmaps through it. Each success or
 * failure is passed unchanged to the caller's ImageCallback, and progress is printed to standard
 * output.
 */
package com.xh.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtil {

	private OpenImageUtils imageLoader;

	public ImageUtil(Context context) {
		printLog("初始化");
		imageLoader = new OpenImageUtils(context);
	}

	/**
	 * 加载一张图片
	 */
	public void loadBitmap(String path,
			final ImageCallback callback) {
		printLog("加载图片");
		imageLoader.loadBitmap(path, new OpenImageUtils.OpenImageCallback() {
			@Override
			public void onSuccess(Bitmap bitmap, String imageUrl) {
				callback.onSuccess(bitmap, imageUrl);
			}

			@Override
			public void onFail(String imageUrl) {
				callback.onFail(imageUrl);
			}
		});
	}

	public void printLog(String str) {
		System.out.println("framework-->ImageUtils-->" + str);
	}

	/**
	 * Both methods receive the image URL, so one callback can tell apart results from several
	 * loads.
	 */
	public interface ImageCallback {
		void onFail(String imageUrl);

		void onSuccess(Bitmap bitmap, String imageUrl);
	}

}
