// Stand-in for the Tencent ad SDK (an ad service): the ad WebView; a gdtmsg:// link goes to the
// container's handler for the link's path.
package com.qq.e.comm;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class d extends WebView {

	public d(final f container) {
		super(container.j());
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!"gdtmsg".equals(uri.getScheme())) {
					return false;
				}
				l handler = container.l().get(uri.getPath());
				if (handler != null) {
					handler.a(uri, container, view);
				}
				return true;
			}
		});
	}
}
