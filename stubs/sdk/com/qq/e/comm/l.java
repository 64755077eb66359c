// Stand-in for the Tencent ad SDK (an ad service): a handler of one kind of gdtmsg:// ad link.
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;

public interface l {
	void a(Uri uri, f container, WebView view);
}
