/*
 * Fetches a bitmap, optionally through a file cache, on the caller's thread, and delivers it
 * through a callback posted to the main looper. Without setCache2File(true) every call goes to the
 * network.
 */
package com.talbera.stockdoctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 下载图片，可缓存到文件；回调在UI线程执行。
 */
public class AsyncImageLoader {

	private Handler handler;
	private boolean cache2File = false;
	private String cachedDir;

	public AsyncImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/**
	 * 在调用线程中读取缓存文件或下载图片，refresh为true时跳过缓存重新下载
	 */
	public void downloadImage(final String url, boolean refresh, final ImageCallback callback) {
		// The cache file is named by the URL's hash code in hex.
		File file = new File(cachedDir, Integer.toHexString(url.hashCode()));
		Bitmap bitmap = null;
		if (cache2File && !refresh && file.exists()) {
			// A file that fails to decode gives null, which falls through to the network.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		if (bitmap == null) {
			bitmap = HTTPUtils.getNetImg(url);
			if (cache2File && bitmap != null) {
				try {
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality argument has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		final Bitmap result = bitmap;
		// The callback runs even when both the cache and the network gave null.
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onImageLoaded(result, url);
			}
		});
	}

	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
