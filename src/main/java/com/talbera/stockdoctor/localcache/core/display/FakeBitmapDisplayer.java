/*
 * Implements BitmapDisplayer by returning the bitmap unchanged, without touching the ImageView.
 */
package com.talbera.stockdoctor.localcache.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class FakeBitmapDisplayer implements BitmapDisplayer {
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		return bitmap;
	}
}
