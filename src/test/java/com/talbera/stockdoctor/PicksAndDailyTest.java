/*
 * Checks the smart-picks tab and the finance daily tab of the main screen against the lists held
 * by the shared server object. Each load clicks a button and waits, through load(), until the
 * adapter holds the expected count, rows are laid out exactly when that count is positive, and the
 * progress bar is gone. Smart picks are checked one criterion at a time, including an empty result
 * and a refresh after the server's diagnoses change. The daily is checked for its rows, its detail
 * screen and refreshes that shrink the list down to nothing.
 */
package com.talbera.stockdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.stockdoctor.data.CaiJingInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicksAndDailyTest extends AppTest {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the button and waits for the list to hold count rows. */
	static ListView load(MainActivity main, int button, int list, int count) {
		ListView view = main.findViewById(list);
		main.findViewById(button).performClick();
		// The relational operators bind tighter than ==, so the middle clause reads (childCount >
		// 0) == (count > 0), which lets a zero count pass once the list is laid out empty.
		waitUntil(() -> view.getAdapter().getCount() == count && view.getChildCount() > 0 == count > 0
				&& !shown(main.findViewById(R.id.progressBar)));
		return view;
	}

	@Test
	public void smartPicksListEachCriterion() {
		// follows holds follower counts; 5 for sh600519 puts 贵州茅台 first with 5人, and 2 for
		// sz300750 shows 2人 on the second row.
		server.follows.put("sh600519", 5);
		server.follows.put("sz300750", 2);
		MainActivity main = MainScreenTest.main(0);
		String[] prompts = main.getResources().getStringArray(R.array.stocker_prompt_array);
		ListView list = load(main, R.id.btnZhixuan, R.id.lvZhixuan, 9);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("贵州茅台", text(first, R.id.tvName));
		assertEquals("600519", text(first, R.id.tvCode));
		assertEquals("5人", text(first, R.id.txtValue));
		// The rong mark shows on the first row only.
		assertTrue(shown(first.findViewById(R.id.rong)));
		assertEquals("2人", text(second, R.id.txtValue));
		assertFalse(shown(second.findViewById(R.id.rong)));
		assertEquals("关注度", text(main.findViewById(R.id.zhixuanView), R.id.txtTitleValue));
		assertEquals(prompts[0], text(main.findViewById(R.id.zhixuanView), R.id.stocker_prempt));
		// The selected criterion's button is not clickable.
		assertFalse(main.findViewById(R.id.btnRenqi).isClickable());

		load(main, R.id.btnHuoyue, R.id.lvZhixuan, 9);
		// Turnover is shown as a percent with two decimals, for example 3.25%.
		assertTrue(text(list.getChildAt(0), R.id.txtValue).matches("\\d+\\.\\d\\d%"));
		assertEquals(prompts[1], text(main.findViewById(R.id.zhixuanView), R.id.stocker_prempt));
		assertEquals("换手率", text(main.findViewById(R.id.zhixuanView), R.id.txtTitleValue));

		// With no diagnoses, this criterion is empty and tvNoData shows.
		load(main, R.id.btnQianli, R.id.lvZhixuan, 0);
		assertTrue(shown(main.findViewById(R.id.tvNoData)));
		// Each list holds a stock's diagnosis values; after the refresh, this criterion ranks 招商银行
		// first at 70%, and the next one ranks 浦发银行 first at 30%.
		server.diagnoses.put("sh600000", Arrays.asList(80, 30));
		server.diagnoses.put("sh600036", Arrays.asList(70));
		load(main, R.id.imgRefresh, R.id.lvZhixuan, 2);
		assertFalse(shown(main.findViewById(R.id.tvNoData)));
		assertEquals("招商银行", text(list.getChildAt(0), R.id.tvName));
		assertEquals("70%", text(list.getChildAt(0), R.id.txtValue));
		assertEquals(prompts[2], text(main.findViewById(R.id.zhixuanView), R.id.stocker_prempt));
		load(main, R.id.btnFengXian, R.id.lvZhixuan, 2);
		assertEquals("浦发银行", text(list.getChildAt(0), R.id.tvName));
		assertEquals("30%", text(list.getChildAt(0), R.id.txtValue));

		// Row 1 of the last list is 招商银行, so its detail opens with sh600036.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("sh600036", detail.getStringExtra("stockCode"));
	}

	@Test
	public void financeDailyListsItemsAndOpensOne() throws Exception {
		MainActivity main = MainScreenTest.main(0);
		ListView list = load(main, R.id.btnCaijing, R.id.listView, 3);
		// Each finance item is a title, a time and a content; a row shows the first two and the
		// detail shows all three.
		String[] item = server.finance.get(1);
		assertEquals(item[0], text(list.getChildAt(1), R.id.tvTitle));
		assertEquals(item[1], text(list.getChildAt(1), R.id.txtLastTime));
		list.performItemClick(list.getChildAt(1), 1, 0);
		CaiJingDetailActivity detail = (CaiJingDetailActivity) next(main);
		assertEquals(item[0], text(detail.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(item[1], text(detail.getWindow().getDecorView(), R.id.txtLastTime));
		assertEquals(item[2], text(detail.getWindow().getDecorView(), R.id.tvContent));
		// The detail receives the whole item as a serializable CaiJingInfo under model.
		assertTrue(detail.getIntent().getSerializableExtra("model") instanceof CaiJingInfo);
		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());

		// After one item is removed and refresh is tapped, with the background load done but not
		// delivered, the list and its adapter must still agree on the count.
		server.finance.remove(0);
		main.findViewById(R.id.imgRefresh).performClick();
		MainScreenTest.backgroundDone();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// The refresh then shows 2 rows, and after the server list is cleared, none.
		load(main, R.id.imgRefresh, R.id.listView, 2);
		server.finance.clear();
		load(main, R.id.imgRefresh, R.id.listView, 0);
	}
}
