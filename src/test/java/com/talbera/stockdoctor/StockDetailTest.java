/*
 * Exercises the stock detail screen, opened with stockCode and stockName extras, against the
 * shared server object's generated series. It covers the quote fields and their colour, the minute
 * and day charts, timed and tapped refreshes, dragging and pinch zoom on the chart, following and
 * unfollowing, and the message for a stock that cannot be diagnosed. These tests take the refresh
 * button being shown as the end of a load. Timed refreshes are driven by advancing the clock in
 * ten-second steps, and the server's lock is held to keep a load waiting.
 */
package com.talbera.stockdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.stockdoctor.data.StockBaseInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StockServer;

@RunWith(RobolectricTestRunner.class)
public class StockDetailTest extends AppTest {

	/**
	 * These are the same two extras the main screen sends when a row is opened.
	 */
	static Intent detailIntent(String code, String name) {
		return intent(StockDetailActivity.class).putExtra("stockCode", code).putExtra("stockName", name);
	}

	/** Opens the detail of a stock and waits for its first load. */
	static StockDetailActivity detail(String code, String name) {
		StockDetailActivity detail = start(StockDetailActivity.class, detailIntent(code, name));
		// The refresh button being shown is what these tests take as a finished load.
		waitUntil(() -> shown(detail.findViewById(R.id.imgRefresh)));
		return detail;
	}

	static String text(StockDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * The cast requires a BitmapDrawable; the tests compare the returned bitmaps by identity to
	 * tell which chart is shown.
	 */
	static Bitmap chart(StockDetailActivity detail) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.imgKMap)).getDrawable();
		return drawable.getBitmap();
	}

	@Test
	public void detailShowsQuotesChartsAndRefreshes() {
		StockDetailActivity detail = detail("sz000002", "万科A");
		StockServer.Stock stock = server.stock("sz000002");
		List<StockServer.Day> days = StockServer.series(stock);
		StockServer.Day today = days.get(days.size() - 1);
		double prev = days.get(days.size() - 2).close;
		assertEquals("万科A", text(detail, R.id.txtName));
		assertEquals("000002", text(detail, R.id.txtCode));
		assertEquals(StockBaseInfo.format(today.close), text(detail, R.id.tvPrice));
		// tvDiffer is the absolute change, close - prev, not a percent.
		assertEquals(StockBaseInfo.format(today.close - prev), text(detail, R.id.tvDiffer));
		assertEquals(StockBaseInfo.format(today.open), text(detail, R.id.tvJink));
		assertEquals(StockBaseInfo.format(prev), text(detail, R.id.tvZuoshou));
		assertEquals(StockBaseInfo.format(today.high), text(detail, R.id.tvMax));
		assertEquals(StockBaseInfo.format(today.low), text(detail, R.id.tvMin));
		assertEquals(StockServer.turnover(today), text(detail, R.id.tvHuanshoulv));
		// The diagnosis count shows -- before any is known.
		assertEquals("已诊断--次", text(detail, R.id.txtZhenduan));
		int colour = detail.getResources()
				.getColor(today.close > prev ? R.color.red : today.close < prev ? R.color.green : R.color.lightgray);
		assertEquals(colour, ((TextView) detail.findViewById(R.id.tvPrice)).getCurrentTextColor());

		// The minute chart shows first; the day button then turns white and unclickable while
		// selected, and its chart is a different bitmap.
		Bitmap minute = chart(detail);
		detail.findViewById(R.id.btnDayk).performClick();
		assertFalse(detail.findViewById(R.id.btnDayk).isClickable());
		assertEquals(detail.getResources().getColor(R.color.white),
				((ColorDrawable) detail.findViewById(R.id.btnDayk).getBackground()).getColor());
		waitUntil(() -> chart(detail) != minute);
		detail.findViewById(R.id.btnMink).performClick();
		// Returning to minute shows the very same bitmap object, and the day button becomes
		// clickable again.
		assertSame(minute, chart(detail));
		assertTrue(detail.findViewById(R.id.btnDayk).isClickable());

		// Doubling base changes the generated close, and a tapped refresh must show it.
		stock.base = stock.base * 2;
		String doubled = StockBaseInfo.format(StockServer.series(stock).get(days.size() - 1).close);
		detail.findViewById(R.id.imgRefresh).performClick();
		waitUntil(() -> doubled.equals(text(detail, R.id.tvPrice)));

		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void loadsRepeatEveryTenSecondsOnlyWhileInFront() {
		// A controller lets the test pause and resume the screen around the ten-second period.
		ActivityController<StockDetailActivity> controller = Robolectric
				.buildActivity(StockDetailActivity.class, detailIntent("sh600036", "招商银行")).setup();
		StockDetailActivity detail = controller.get();
		waitUntil(() -> shown(detail.findViewById(R.id.imgRefresh)));
		String first = text(detail, R.id.tvPrice);
		StockServer.Stock stock = server.stock("sh600036");
		stock.base = stock.base * 2;
		// While the screen is paused, ten seconds pass without a reload showing, so the price
		// keeps its first value although the server's prices changed.
		controller.pause();
		idleFor(10000);
		waitUntil(() -> true);
		assertEquals(first, text(detail, R.id.tvPrice));
		// Resuming brings a load that shows the new price.
		controller.resume();
		waitUntil(() -> !first.equals(text(detail, R.id.tvPrice)));
		settle();
		// In front, the next ten seconds reload again after another doubling.
		stock.base = stock.base * 2;
		String second = text(detail, R.id.tvPrice);
		idleFor(10000);
		waitUntil(() -> !second.equals(text(detail, R.id.tvPrice)));

		// a refresh tapped meanwhile takes the place of the queued one
		settle();
		// The tap comes 5 s into the period; 5 s later, when the earlier timer would have fired, a
		// load starting then would wait on the held lock with the button hidden, so a shown button
		// means the tap replaced that timer.
		idleFor(5000);
		detail.findViewById(R.id.imgRefresh).performClick();
		settle();
		synchronized (server) { // a load that starts now waits for the service
			idleFor(5000);
			assertTrue(shown(detail.findViewById(R.id.imgRefresh)));
		}
	}

	@Test
	public void chartCanBeDraggedAndPinchZoomed() {
		StockDetailActivity detail = detail("sh600000", "浦发银行");
		ImageView chart = detail.findViewById(R.id.imgKMap);
		long t = SystemClock.uptimeMillis();
		// A one-finger drag from (10, 10) to (30, 50) must translate the image matrix by 20 and
		// 40.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 50, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30, 50, 0));
		float[] values = new float[9];
		chart.getImageMatrix().getValues(values);
		assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(40f, values[Matrix.MTRANS_Y], 0.01f);

		// twoFingers puts the pointers 100 apart at x 100 and 200, then 200 apart at x 100 and
		// 300, so the gap doubles and MSCALE_X becomes 2.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The second pointer's index, 1, is shifted into the pointer-index bits so that
		// ACTION_POINTER_DOWN refers to it.
		chart.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
		chart.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 300));
		chart.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
	}

	/** Fingers at (100, 100) and (100 + spread, 100) */
	static MotionEvent twoFingers(long t, int action, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 stays at x 100 and pointer 1 lands at x = spread, so the gap is spread -
			// 100; for example, 300 gives 200.
			coords[i].x = 100 + i * (spread - 100);
			coords[i].y = 100;
		}
		// Two pointers with precision 1 keep the coordinates as given; the zeros leave the meta
		// state, buttons, device, edge flags, source and flags unset.
		return MotionEvent.obtain(t, t, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void followAndUnfollowTellTheStoreAndTheService() {
		StockDetailActivity detail = detail("sh601398", "工商银行");
		// Following writes the stock to the local store and raises the server's follower count to
		// 1, with a toast and the detail_added background.
		detail.findViewById(R.id.btnAddOrDelete).performClick();
		waitUntil(() -> "已加入自选股".equals(toast()));
		assertTrue(MainScreenTest.store().isExist("sh601398"));
		assertEquals(Integer.valueOf(1), server.follows.get("sh601398"));
		assertEquals(R.drawable.detail_added,
				shadowOf(detail.findViewById(R.id.btnAddOrDelete).getBackground()).getCreatedFromResId());

		// Unfollowing removes the stock and sets the count back to 0, and the button returns to
		// zixuan_add.
		detail.findViewById(R.id.btnAddOrDelete).performClick();
		waitUntil(() -> "已从自选股删除".equals(toast()));
		assertFalse(MainScreenTest.store().isExist("sh601398"));
		assertEquals(Integer.valueOf(0), server.follows.get("sh601398"));
		assertEquals(R.drawable.zixuan_add,
				shadowOf(detail.findViewById(R.id.btnAddOrDelete).getBackground()).getCreatedFromResId());
	}

	@Test
	public void suspendedStockIsNotDiagnosed() {
		// For this stock, diagnosing only shows the toast and starts no activity.
		StockDetailActivity detail = detail("sz002594", "比亚迪");
		detail.findViewById(R.id.btnZhenduan).performClick();
		assertEquals("该股票停牌或行情无效，暂不能诊断", toast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}
}
