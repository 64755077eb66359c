// Stand-in for the Tencent ad SDK (an ad service): the interstitial ad manager; its ad page is a
// plain placeholder that reports itself received and links to its menu and to closing.
package com.qq.e.ads;

import android.content.Context;
import android.net.Uri;

public class m extends b {

	/** Width and height of the popup, in pixels */
	public static int a;
	public static int b;

	private final String adUnitId;

	public m(Context context, AdSize adSize, String adUnitId) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		a = (int) (adSize.width * density);
		b = (int) (adSize.height * density);
		this.adUnitId = adUnitId;
	}

	public String a(AdRequest adRequest) {
		String page = "http://e.qq.com/ad/" + Uri.encode(adUnitId);
		return "<html><body style=\"margin:0;background:#FFD54F;text-align:center\">"
				+ "<a style=\"display:block;font-size:40px;color:#000000;padding:60px\" href=\"gdtmsg://e.qq.com/admenu?title="
				+ Uri.encode("广告") + "&detailurl=" + Uri.encode(page) + "&downloadurl=" + Uri.encode(page + ".apk")
				+ "\">广告</a><a href=\"gdtmsg://e.qq.com/closeInterstitialAd\">关闭</a>"
				+ "<script>var GDTInterstitialAd={expandAd:function(apurl){document.title=apurl;}};"
				+ "location.href='gdtmsg://e.qq.com/receiveAdImg?apurl=" + Uri.encode(page + ".png")
				+ "';</script></body></html>";
	}
}
