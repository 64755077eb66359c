package com.qq.e.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

public final class r implements com.qq.e.comm.l {

	private String title;
	private String detailUrl;
	private String downloadUrl;
	private com.qq.e.comm.f container;

	private void openDetailPage() {
		Uri uri = Uri.parse("gdtmsg://e.qq.com/a?url=" + Uri.encode(detailUrl));
		com.qq.e.comm.l lst = container.l().get("/choosebroswer");
		lst.a(uri, container, null);
	}

	private void startDownload() {
		try {
			Uri uri = Uri.parse("gdtmsg://e.qq.com/download?url=" + Uri.encode(downloadUrl) + "&apptitle=" + Uri.encode(title));
			com.qq.e.comm.l lst = container.l().get("/appdownload");
			lst.a(uri, container, null);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void a(Uri uri, com.qq.e.comm.f container, WebView view) {
		title = uri.getQueryParameter("title");
		String detailUrl = uri.getQueryParameter("detailurl");
		String downloadUrl = uri.getQueryParameter("downloadurl");
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(detailUrl)) {
			return;
		}
		this.detailUrl = detailUrl;
		this.downloadUrl = downloadUrl;
		this.container = container;

		String[] items;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			items = new String[] { "详情", "取消" };
		} else {
			items = new String[] { "下载", "详情", "取消" };
		}

		new AlertDialog.Builder(container.j()).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface di, int i) {
				if (i == 0) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						openDetailPage();
					} else {
						startDownload();
					}
				} else if (i == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					openDetailPage();
				}
			}
		}).show();
	}
}
