/*
 * Process-wide image loader: the first getInstance call with a Configuration builds it with a file
 * cache in the app cache directory, and displayImage downloads on a new thread, passes the bitmap
 * through the configured displayer and sets it on the view from the main thread.
 */
package com.talbera.stockdoctor.localcache.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.talbera.stockdoctor.localcache.core.display.BitmapDisplayer;
import com.talbera.stockdoctor.localcache.core.display.FakeBitmapDisplayer;
import com.talbera.stockdoctor.utils.AsyncImageLoader;

/**
 * 图片加载单例：后台下载（带文件缓存），经BitmapDisplayer处理后显示到ImageView上
 */
public class ImageLoader {

	private static ImageLoader instance;
	private final AsyncImageLoader loader;
	private final BitmapDisplayer displayer;

	private ImageLoader(Configuration configuration) {
		loader = new AsyncImageLoader(configuration.context);
		loader.setCache2File(true);
		loader.setCachedDir(configuration.context.getCacheDir().getAbsolutePath());
		displayer = configuration.displayer;
	}

	public static Configuration getConfiguration(Context context) {
		return new Configuration(context, new FakeBitmapDisplayer());
	}

	public static synchronized ImageLoader getInstance(Configuration configuration) {
		// Only the first configuration takes effect; later ones are ignored.
		if (instance == null) {
			instance = new ImageLoader(configuration);
		}
		return instance;
	}

	public static ImageLoader getInstance() {
		// Returns null until getInstance(Configuration) has run once.
		return instance;
	}

	public void displayImage(final String url, final ImageView imageView) {
		// One thread per call; downloadImage blocks in it and posts the callback to the main
		// looper, so setImageBitmap runs on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loader.downloadImage(url, false, new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						// A failed load leaves the view's current image in place.
						if (bitmap != null) {
							imageView.setImageBitmap(displayer.display(bitmap, imageView));
						}
					}
				});
			}
		}).start();
	}

	public static class Configuration {
		final Context context;
		final BitmapDisplayer displayer;

		Configuration(Context context, BitmapDisplayer displayer) {
			this.context = context;
			this.displayer = displayer;
		}
	}
}
