// Stand-in for the Tencent ad SDK (an ad service): the statistics switch.
package com.qq.e.b;

public class b {
	public static boolean b = true;
}
