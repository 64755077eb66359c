/*
 * Shows the page named by the "url" string extra in a full-screen WebView with no title bar.
 */
package com.talbera.stockdoctor;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示url参数指定的网页
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(this);
		// Without a WebViewClient, followed links would open outside the app instead of in this
		// view.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
