// Stand-in for the Tencent ad SDK's statistics (an ad service): logs the events.
package com.qq.e.a;

import android.content.Context;
import android.util.Log;

public class a {
	public static void a() {
	}

	public static void a(Context context, String appId) {
		Log.i("gdt_mob_log", "init " + appId);
	}

	public static void a(String event, String type) {
		Log.i("gdt_mob_log", event + " " + type);
	}
}
