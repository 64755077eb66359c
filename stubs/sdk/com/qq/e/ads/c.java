// Stand-in for the Tencent ad SDK (an ad service): text helpers.
package com.qq.e.ads;

public class c {
	public static class a {
		/** True for a non-empty text. */
		public static boolean b(String text) {
			return text != null && text.length() > 0;
		}
	}
}
