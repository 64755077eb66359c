// Stand-in for the Tencent ad SDK (an ad service): the ad container with its link handlers:
// /choosebroswer opens the ad's page, /appdownload starts DownloadService, /admenu shows the ad's
// menu (r).
package com.qq.e.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.comm.DownloadService;
import com.qq.e.comm.f;
import com.qq.e.comm.l;

import java.util.HashMap;
import java.util.Map;

public class b implements f {

	private final Context context;
	private final Map<String, l> handlers = new HashMap<String, l>();

	public b(Context context) {
		this.context = context;
		handlers.put("/choosebroswer", new l() {
			@Override
			public void a(Uri uri, f container, WebView view) {
				Intent intent = new Intent(container.j(), GdtBrowserActivity.class);
				intent.putExtra("url", uri.getQueryParameter("url"));
				container.j().startActivity(intent);
			}
		});
		handlers.put("/appdownload", new l() {
			@Override
			public void a(Uri uri, f container, WebView view) {
				Intent intent = new Intent(container.j(), DownloadService.class);
				intent.putExtra("url", uri.getQueryParameter("url"));
				intent.putExtra("apptitle", uri.getQueryParameter("apptitle"));
				container.j().startService(intent);
			}
		});
		handlers.put("/admenu", new r());
	}

	@Override
	public Context j() {
		return context;
	}

	@Override
	public Map<String, l> l() {
		return handlers;
	}
}
