/*
 * Defines how a decoded bitmap is shown in an ImageView, returning the bitmap used.
 */
package com.talbera.stockdoctor.localcache.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {
	public Bitmap display(Bitmap bitmap, ImageView imageView);
}
