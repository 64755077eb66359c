// Stand-in for the Tencent ad SDK (an ad service): the SDK level of the device.
package com.qq.e.b;

import android.os.Build;

public class a {
	public static int a_3 = Build.VERSION.SDK_INT;
}
