package com.qq.e.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

public final class r implements com.qq.e.comm.l {

	private String d;
	private String b;
	private String c_3;
	private b a_3;

	private void openDetailPage() {
		Uri uri = Uri.parse("gdtmsg://e.qq.com/a?url=" + Uri.encode(b));
		com.qq.e.comm.l lst = (com.qq.e.comm.l) a_3.l().get("/choosebroswer");
		lst.a(uri, a_3, null);
	}

	private void startDownload() {
		try {
			Uri uri = Uri.parse("gdtmsg://e.qq.com/download?url=" + Uri.encode(c_3) + "&apptitle=" + Uri.encode(this.d));
			com.qq.e.comm.l lst = (com.qq.e.comm.l) a_3.l().get("/appdownload");
			lst.a(uri, a_3, null);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void a(Uri uri, com.qq.e.comm.f container, WebView view) {
		d = uri.getQueryParameter("title");
		String detailUrl = uri.getQueryParameter("detailurl");
		String downloadUrl = uri.getQueryParameter("downloadurl");
		if (!c.a.b(d) || !c.a.b(detailUrl)) {
			return;
		}
		this.b = detailUrl;
		this.c_3 = downloadUrl;
		this.a_3 = (b) container;

		String[] items;
		if (com.qq.e.b.a.a_3 < 8) {
			items = new String[] { "详情", "取消" };
		} else {
			items = new String[] { "下载", "详情", "取消" };
		}

		final r self = this;
		new AlertDialog.Builder(container.j()).setTitle(d).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface di, int i) {
				if (i == 0) {
					if (com.qq.e.b.a.a_3 < 8) {
						self.openDetailPage();
					} else {
						self.startDownload();
					}
				} else if (i == 1 && com.qq.e.b.a.a_3 >= 8) {
					self.openDetailPage();
				}
			}
		}).show();
	}
}
