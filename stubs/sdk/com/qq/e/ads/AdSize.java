// Stand-in for the Tencent ad SDK (an ad service): the size and kind of an ad.
package com.qq.e.ads;

public class AdSize {
	final int width;
	final int height;
	final String type;

	public AdSize(int width, int height, String type) {
		this.width = width;
		this.height = height;
		this.type = type;
	}
}
