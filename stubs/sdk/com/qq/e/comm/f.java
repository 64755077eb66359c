// Stand-in for the Tencent ad SDK (an ad service): the ad container, its Context and its link handlers by path.
package com.qq.e.comm;

import android.content.Context;

import java.util.Map;

public interface f {
	Context j();

	Map<String, l> l();
}
