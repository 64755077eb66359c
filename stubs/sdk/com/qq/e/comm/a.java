// Stand-in for the Tencent ad SDK (an ad service): logs an error code.
package com.qq.e.comm;

import android.util.Log;

public class a {
	public static void a(int code) {
		Log.e("gdt_mob_log", "error code " + code);
	}
}
