// Stand-in for the Tencent app wall (an ad service): keeps the ids it is given.
package com.qq.e.appwall;

import android.content.Context;

public class GdtAppwall {

	public static String appId;
	public static String posId;

	public static void init(Context context, String appId, String posId) {
		GdtAppwall.appId = appId;
		GdtAppwall.posId = posId;
	}
}
