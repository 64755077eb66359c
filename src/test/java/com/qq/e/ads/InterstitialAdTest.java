/*
 * Robolectric tests of the interstitial ad flow hosted in MainActivity: loading the ad page into
 * the shared web view, showing it as an activity or a popup, acting on the gdtmsg links the page
 * sends, and refusing to start when manifest entries are missing. Links are fed in by calling the
 * web view client's shouldOverrideUrlLoading, as a tap in the page would.
 */
package com.qq.e.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qq.e.comm.DownloadService;
import com.talbera.stockdoctor.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

	/**
	 * Counts of listener callbacks; JUnit makes a new instance per test, so each test starts at
	 * zero.
	 */
	int received, back;

	final InterstitialAdListener listener = new InterstitialAdListener() {
		@Override
		public void onAdReceive() {
			received++;
		}

		@Override
		public void onBack() {
			back++;
		}
	};

	static Activity host() {
		// setup() runs create, start and resume, so the host is a live activity.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The gdtmsg:// link of the given path in the ad page that loadAd loaded */
	static String link(String path) {
		String page = shadowOf(InterstitialAd.getAdWebView()).getLastLoadDataWithBaseURL().data;
		// Matches up to the closing quote around the link, so any query string is kept.
		Matcher m = Pattern.compile("gdtmsg://e\\.qq\\.com" + path + "[^'\"]*").matcher(page);
		assertTrue(m.find());
		return m.group();
	}

	static void open(String url) {
		shadowOf(InterstitialAd.getAdWebView()).getWebViewClient().shouldOverrideUrlLoading(InterstitialAd.getAdWebView(), url);
	}

	InterstitialAd loaded(Activity host) {
		InterstitialAd ad = new InterstitialAd(host, "APP", "POS");
		ad.setAdListener(listener);
		ad.loadAd();
		// Reports the ad image as received, which the tests expect to fire onAdReceive once.
		open(link("/receiveAdImg"));
		return ad;
	}

	@Test
	public void interstitialAdIsReceivedShownOnceAndGoesBack() {
		Activity host = host();
		InterstitialAd ad = loaded(host);
		assertEquals(1, received);
		ad.show();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(InterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://e.qq.com/ad/POS.png", intent.getStringExtra("apurl"));
		// A second show while the first is still up starts nothing.
		ad.show();
		assertNull(shadowOf(host).getNextStartedActivity());

		InterstitialAdActivity adActivity = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
		// The ad activity shows the same web view the ad loaded into, as its content's first
		// child.
		assertSame(InterstitialAd.getAdWebView(), ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0));
		adActivity.onBackPressed();
		assertEquals(1, back);
		// Back both notifies the listener and finishes the ad activity, after which show works
		// again.
		assertTrue(adActivity.isFinishing());
		ad.show();
		assertNotNull(shadowOf(host).getNextStartedActivity());
		InterstitialAd.onBack();
	}

	@Test
	public void popupLocksTheOrientationUntilClosed() {
		Activity host = host();
		InterstitialAd ad = loaded(host);
		ad.showAsPopupWindown();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertSame(InterstitialAd.getAdWebView(), popup.getContentView());
		// While shown, the popup locks the host to portrait and hands the image URL to the page's
		// script.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
		assertEquals("javascript:GDTInterstitialAd.expandAd('http://e.qq.com/ad/POS.png');",
				shadowOf(InterstitialAd.getAdWebView()).getLastLoadedUrl());
		// The page's close link and closePopupWindow both dismiss it and unlock the orientation.
		open(link("/closeInterstitialAd"));
		assertFalse(popup.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.getRequestedOrientation());

		ad.showAsPopupWindown();
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(again.isShowing());
		ad.closePopupWindow();
		assertFalse(again.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.getRequestedOrientation());
	}

	@Test
	public void adLinkMenuOpensTheDetailOrStartsTheDownload() {
		Activity host = host();
		loaded(host);
		open(link("/admenu"));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Menu item 1 opens the detail page in the ad browser; item 0 starts the download service
		// with the APK URL.
		assertEquals("广告", shadowOf(menu).getTitle().toString());
		assertEquals("详情", shadowOf(menu).getItems()[1].toString());
		shadowOf(menu).clickOnItem(1);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(GdtBrowserActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://e.qq.com/ad/POS", detail.getStringExtra("url"));
		shadowOf(menu).clickOnItem(0);
		Intent download = shadowOf(host).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://e.qq.com/ad/POS.apk", download.getStringExtra("url"));

		// Links carrying only a detail URL or only a title open no new menu.
		open("gdtmsg://e.qq.com/admenu?detailurl=http%3A%2F%2Fe.qq.com%2Fad");
		open("gdtmsg://e.qq.com/admenu?title=ad");
		assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());

		// links and a title with query strings, spaces and ampersands of their own
		String page = "http://e.qq.com/ad?id=1&pos=2", apk = "http://e.qq.com/ad.apk?id=1&v=2";
		// Each parameter is encoded on its own, so the spaces and ampersands inside the values
		// must come back intact after decoding.
		open("gdtmsg://e.qq.com/admenu?title=" + Uri.encode("A & B") + "&detailurl=" + Uri.encode(page)
				+ "&downloadurl=" + Uri.encode(apk));
		AlertDialog links = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(links).clickOnItem(1);
		assertEquals(page, shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		shadowOf(links).clickOnItem(0);
		Intent app = shadowOf(host).getNextStartedService();
		assertEquals(apk, app.getStringExtra("url"));
		assertEquals("A & B", app.getStringExtra("apptitle"));
	}

	@Test
	public void missingManifestDeclarationsStopTheAd() {
		Activity host = host();
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		String[] components = { DownloadService.class.getName(), GdtBrowserActivity.class.getName(),
				InterstitialAdActivity.class.getName() };
		String[] codes = { "305", "306", "307" };
		// Removals accumulate, so the second and third passes also lack the earlier entries; each
		// expected code is the one at the same index as the component just removed.
		for (int i = 0; i < 3; i++) {
			ComponentName name = new ComponentName(host, components[i]);
			if (i == 0)
				pm.removeService(name);
			else
				pm.removeActivity(name);
			ShadowLog.clear();
			new InterstitialAd(host, "APP", "POS");
			String expected = "error code " + codes[i];
			// The constructor reports the missing declaration under the ad library's log tag.
			assertTrue(ShadowLog.getLogsForTag("gdt_mob_log").stream().anyMatch(log -> log.msg.equals(expected)));
		}
	}
}
