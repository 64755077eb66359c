/*
 * Robolectric tests of the diagnosis screen reached from a stock's detail page: the progress
 * animation, the score and tips shown, the record of each diagnosis on the server, sharing, and
 * the refusals for short histories and missing data. expectedScore recomputes the score from the
 * same services, so the screen can be checked exactly.
 */
package com.talbera.stockdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.stockdoctor.localcache.core.ImageLoader;
import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.view.StockProgress;
import com.umeng.fb.ConversationActivity;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest extends AppTest {

	/** Opens the detail of the code, then its diagnosis. */
	static DiagnosisActivity diagnose(String code, String name) throws Exception {
		// The diagnosis screen's ad image needs the loader singleton, which AppTest clears before
		// each test.
		ImageLoader.getInstance(ImageLoader.getConfiguration(RuntimeEnvironment.getApplication())); // as LoadActivity does
		StockDetailActivity detail = StockDetailTest.detail(code, name);
		detail.findViewById(R.id.btnZhenduan).performClick();
		// next starts the activity the detail page asked for.
		return (DiagnosisActivity) next(detail);
	}

	static String text(DiagnosisActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void waitForResult(DiagnosisActivity diagnosis) {
		// The progress overlay hides once a result or a refusal arrives.
		waitUntil(() -> !shown(diagnosis.findViewById(R.id.stockProgress)));
	}

	/**
	 * The score by the rules, from the same services: the bias of the price from the 30- and 70-day
	 * averages (capped at 20% for a stock, 10% for an index), weighed with the market's up share for
	 * a stock or multiplied by the market value for an index, less half the panic value, plus the
	 * index trend, kept within 1 to 99.
	 */
	static int expectedScore(String code, boolean stock) throws Exception {
		float value = Float.parseFloat(new JSONObject(HTTPUtils.getResult(stock ? "http://www.vendor.example/indexgailv.php"
				: "http://www.vendor.example/indexvar.php")).getString(stock ? "gailv" : "bianliang"));
		// optInt gives 0 when the field is absent, so the trend then adds nothing.
		int trend = new JSONObject(HTTPUtils.getResult("http://vendor.example/indexvar2.php")).optInt("bianliang2");
		JSONArray days = new JSONObject(HTTPUtils.getResult("http://ifzq.gtimg.cn/stock/kline/kline/kline?param=" + code
				+ ",day,,,100")).getJSONObject("data").getJSONObject(code).getJSONArray("day");
		float sum3 = 0, sum30 = 0, sum70 = 0;
		// Entry 0 holds the price used, so sum3, sum30 and sum70 cover the first 3, 30 and 70
		// entries from it; column 2 is the close.
		for (int i = 0; i < 70; i++) {
			float close = Float.parseFloat(days.getJSONArray(i).getString(2));
			sum3 += i < 3 ? close : 0;
			sum30 += i < 30 ? close : 0;
			sum70 += close;
		}
		float price = Float.parseFloat(days.getJSONArray(0).getString(2));
		float benchmark = (sum30 / 30 + sum70 / 70) / 2.0f;
		float max = stock ? 0.2f : 0.1f;
		// The bias is clamped to plus or minus max and mapped inversely onto 0 to 100: for a
		// stock, price 11 against benchmark 10 is +0.1, giving -0.1 / 0.4 * 100 + 50 = 25, and a
		// bias at +max gives 0.
		float ratio = -Math.max(-max, Math.min(max, (price - benchmark) / benchmark)) / (2.0f * max) * 100 + 50;
		// Continuing the example with a value of 60: (int)(25 * 0.4 + 60 * 0.6) = 46.
		int score = stock ? (int) (ratio * 0.4 + value * 0.6) : (int) (ratio * value);
		float panic = Math.max(0, (sum3 / 3 / price - 1) * 1000);
		// The cast binds to panic before the halving, so panic 9.9 takes off 9 / 2 = 4 points; a
		// 3-day average above the price raises it, one below gives 0.
		score = score - (int) panic / 2 + trend;
		return Math.max(1, Math.min(99, score));
	}

	/** The score shown is the rule's, with the tips for its range: (0, 20] tip 0, (20, 40] tip 1, and so on */
	static void assertResultMatchesScore(DiagnosisActivity diagnosis, String code, boolean stock) throws Exception {
		assertTrue(shown(diagnosis.findViewById(R.id.viewResult)));
		String gailv = text(diagnosis, R.id.txtGailv);
		// The percent sign is cut off before parsing.
		int score = Integer.parseInt(gailv.substring(0, gailv.length() - 1));
		assertEquals(expectedScore(code, stock), score);
		// Score 20 gives index 0, 21 gives 1, 99 gives 4.
		int index = (score - 1) / 20;
		assertEquals(diagnosis.getResources().getStringArray(R.array.tips_str)[index], text(diagnosis, R.id.txtResult));
		assertEquals(diagnosis.getResources().getStringArray(R.array.null_tips_str)[index],
				text(diagnosis, R.id.txtNullResult));
		assertFalse(text(diagnosis, R.id.konghuang_value).equals("--"));
	}

	@Test
	public void diagnosisScoresAStockRecordsItAndShares() throws Exception {
		DiagnosisActivity diagnosis = diagnose("sh600036", "招商银行");
		assertEquals("招商银行(600036)", text(diagnosis, R.id.txtName));
		assertTrue(shown(diagnosis.findViewById(R.id.stockProgress)));
		String[] steps = diagnosis.getResources().getStringArray(R.array.dis_tips);
		// The first step text appears once loading starts; 1200 ms later on the fake clock the
		// second step shows.
		waitUntil(() -> steps[0].equals(text(diagnosis, R.id.txtLoad)));
		idleFor(1200);
		assertEquals(steps[1], text(diagnosis, R.id.txtLoad));
		ImageView ad = diagnosis.findViewById(R.id.ad_imageview);
		waitUntil(() -> ad.getDrawable() != null);
		waitForResult(diagnosis);
		assertResultMatchesScore(diagnosis, "sh600036", true);
		// The server keeps one value per diagnosis, equal to the score shown.
		assertEquals(1, server.diagnoses.get("sh600036").size());
		assertEquals(text(diagnosis, R.id.txtGailv), server.diagnoses.get("sh600036").get(0) + "%");

		diagnosis.findViewById(R.id.btnShareWeibo).performClick();
		Intent chooser = shadowOf(diagnosis).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share text is wrapped in a chooser; the inner intent carries it.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(diagnosis.getString(R.string.share_stock, "招商银行(600036)", text(diagnosis, R.id.txtGailv),
				text(diagnosis, R.id.txtResult), "http://a.app.qq.com/o/simple.jsp?pkgname=com.talbera.stockdoctor&g_f=991653"),
				share.getStringExtra(Intent.EXTRA_TEXT));

		diagnosis.findViewById(R.id.btnAddIdea).performClick();
		assertEquals(ConversationActivity.class.getName(),
				shadowOf(diagnosis).getNextStartedActivity().getComponent().getClassName());
		ad.performClick();
		Intent web = shadowOf(diagnosis).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The ad click opens WebActivity at the link the server gave for that ad.
		assertEquals(server.ads.get(2)[2], web.getStringExtra("url"));

		StockDetailActivity again = StockDetailTest.detail("sh600036", "招商银行");
		// Reopening the detail page shows how many diagnoses were made.
		assertEquals("已诊断1次", StockDetailTest.text(again, R.id.txtZhenduan));

		// A refresh diagnoses again and adds a second record.
		diagnosis.findViewById(R.id.btnRefresh).performClick();
		assertTrue(shown(diagnosis.findViewById(R.id.stockProgress)));
		waitForResult(diagnosis);
		assertEquals(2, server.diagnoses.get("sh600036").size());
		diagnosis.findViewById(R.id.btnDiaClose).performClick();
		assertTrue(diagnosis.isFinishing());
	}

	@Test
	public void anIndexAndAStockOf72To80DaysAreScoredByTheirRules() throws Exception {
		DiagnosisActivity diagnosis = diagnose("sz399001", "深证成指");
		waitForResult(diagnosis);
		assertResultMatchesScore(diagnosis, "sz399001", false);
		assertEquals(1, server.diagnoses.get("sz399001").size());

		// A 76-day history clears the 72-day minimum and is still scored by the stock rule.
		server.stock("sh601398").days = 76;
		DiagnosisActivity young = diagnose("sh601398", "工商银行");
		waitForResult(young);
		assertResultMatchesScore(young, "sh601398", true);
	}

	/** Whether the progress animation has a step queued */
	static boolean progressRuns(DiagnosisActivity diagnosis) throws Exception {
		Field handler = DiagnosisActivity.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		// Reads the private handler by reflection; a queued message with what 0 means another step
		// is pending.
		return ((Handler) handler.get(diagnosis)).hasMessages(0);
	}

	@Test
	public void fewerThan72DaysIsRefusedAndBackClosesTheOverlayFirst() throws Exception {
		DiagnosisActivity diagnosis = diagnose("sh688981", "中芯国际");
		waitUntil(() -> "该股票上市交易不足72天，暂不能诊断".equals(toast()));
		assertFalse(shown(diagnosis.findViewById(R.id.viewResult)));
		assertEquals(null, server.diagnoses.get("sh688981"));
		// The first back only hides the overlay and leaves the screen open.
		diagnosis.onBackPressed();
		assertFalse(shown(diagnosis.findViewById(R.id.stockProgress)));
		assertFalse(diagnosis.isFinishing());

		// a refresh runs the progress once more from 0, 10 a step, and it ends at 100
		diagnosis.findViewById(R.id.btnRefresh).performClick();
		StockProgress progress = diagnosis.findViewById(R.id.stockProgress);
		waitUntil(() -> progress.getProgress() == 10);
		idleFor(400);
		// One step per 400 ms: another 4000 ms would carry it past 100, so nothing may still be
		// queued.
		assertEquals(20, progress.getProgress());
		idleFor(4000);
		assertFalse(progressRuns(diagnosis));
		diagnosis.onBackPressed();
		// Two backs are needed: the first takes down the overlay the refresh brought back, the
		// second finishes.
		diagnosis.onBackPressed();
		assertTrue(diagnosis.isFinishing());
	}

	@Test
	public void noDataIsNotDiagnosedAndCannotBeShared() throws Exception {
		StockDetailActivity detail = StockDetailTest.detail("sh600519", "贵州茅台");
		// With the server down before the diagnosis opens, each fetch fails.
		server.stop();
		detail.findViewById(R.id.btnZhenduan).performClick();
		DiagnosisActivity diagnosis = (DiagnosisActivity) next(detail);
		waitForResult(diagnosis);
		assertEquals("暂时无法诊断，请稍后再试", toast());
		// Without a result, sharing is disabled.
		assertFalse(diagnosis.findViewById(R.id.btnShareWeibo).isClickable());
	}
}
