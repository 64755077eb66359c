// Stand-in for the Umeng share SDK's image: keeps the drawable resource to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
