/*
 * Checks the splash LoadActivity: it shows an ad image from the server, fades in its logo and
 * hands over to the main screen after seven seconds of clock, even with no ad and with the server
 * stopped. Another test starts the splash twice with a single ad, so that the image kept from the
 * first start is decoded on the second under native graphics.
 */
package com.talbera.stockdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherLeadsToMainScreenWithMyStocks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LoadActivity load = start(LoadActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ImageView ad = load.findViewById(R.id.guanggao_imageview);
		// The ad arrives from the server, so the test waits for the drawable before checking the
		// fade.
		waitUntil(() -> ad.getDrawable() != null);
		assertTrue(load.findViewById(R.id.load_imageview).getAnimation() instanceof AlphaAnimation);
		// Seven seconds is the splash's length; the next activity is the main screen on my stocks,
		// which shows the no-data view because the store is empty.
		idleFor(7000);
		assertTrue(load.isFinishing());
		MainActivity main = (MainActivity) next(load);
		assertEquals("自选股", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		waitUntil(() -> shown(main.findViewById(R.id.noDataView)));
		assertTrue(shown(main.findViewById(R.id.zixuanView)));
		assertTrue(!shown(main.findViewById(R.id.zhixuanView)));
	}

	/** As the start command draws: the host's native graphics decode the cached file for real. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAdReadBackFromTheCacheShowsOnTheNextStart() {
		// Keeps only the ads whose second field is loading1, so both starts deal with the same
		// single image.
		server.ads.removeIf(ad -> !"loading1".equals(ad[1]));
		// The first start fetches and keeps the image, and the second must show it again.
		for (int i = 0; i < 2; i++) {
			ImageView ad = start(LoadActivity.class, intent(LoadActivity.class)).findViewById(R.id.guanggao_imageview);
			waitUntil(() -> ad.getDrawable() != null);
		}
	}

	@Test
	public void splashGoesOnAfterSevenSecondsWithoutAnAd() {
		server.ads.clear();
		LoadActivity load = start(LoadActivity.class, intent(LoadActivity.class));
		// 6900 ms leaves the splash running and the next 100 ms ends it, which pins the handover
		// at exactly 7000 ms when there is no ad.
		idleFor(6900);
		assertFalse(load.isFinishing());
		idleFor(100);
		assertTrue(load.isFinishing());
		assertEquals(null, ((ImageView) load.findViewById(R.id.guanggao_imageview)).getDrawable());
		// With the server stopped, the splash must still open MainActivity after seven seconds.
		server.stop();
		LoadActivity down = start(LoadActivity.class, intent(LoadActivity.class));
		idleFor(7000);
		assertEquals(MainActivity.class.getName(), shadowOf(down).getNextStartedActivity().getComponent().getClassName());
	}
}
