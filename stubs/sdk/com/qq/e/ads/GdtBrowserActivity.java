// Stand-in for the Tencent ad SDK (an ad service): shows the ad's page given as the url extra.
package com.qq.e.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class GdtBrowserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
