/*
 * Drives the main screen under Robolectric through its tabs, the followed-stock list, edit mode,
 * the add-stock search, settings and the FAQ screen, and checks what each shows against the quotes
 * and lists held by the shared server object. A test follows a stock by inserting it straight into
 * the StockHelper store before the screen starts, and main(count) then waits until the list has
 * that many rows. Several tests hold the server's lock so that loads started inside the block wait
 * until it ends, which lets a test change the screen while a load is still pending.
 */
package com.talbera.stockdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.talbera.stockdoctor.data.StockBaseInfo;
import com.talbera.stockdoctor.utils.StockHelper;
import com.talbera.stockdoctor.view.ZixuanView;
import com.umeng.fb.ConversationActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StockServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	/**
	 * All helpers here read and write the store through this one call on the Robolectric
	 * application, so the rows they insert are the ones the activities load.
	 */
	static StockHelper store() {
		return StockHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Only the code and name are set; the price fields are left for the screen's own load, which
	 * myStocksShowQuotesAndRefreshEveryTenSeconds checks by reading getCurrPrice back after the
	 * list appears.
	 */
	static void follow(String code, String name) {
		StockBaseInfo info = new StockBaseInfo();
		info.setStockCode(code);
		info.name = name;
		store().insert(info);
	}

	/**
	 * Keeps the order getAll returns, which the edit-mode tests compare to see what Delete and
	 * Save wrote.
	 */
	static List<String> storedCodes() {
		List<String> codes = new ArrayList<String>();
		for (StockBaseInfo info : store().getAll())
			codes.add(info.getStockCode());
		return codes;
	}

	/**
	 * The cast requires the id to name a TextView inside the row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Starts the main screen and waits for my stocks to show count rows. */
	static MainActivity main(int count) {
		// The intent carries no extras, so the screen can only show what the store already holds.
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		ListView list = main.findViewById(R.id.lvData);
		// With count 0 the list has no rows even before loading, so the no-data view being shown
		// is what marks the load as ended; for a positive count the row count alone is enough.
		waitUntil(() -> list.getChildCount() == count && (count > 0 || shown(main.findViewById(R.id.noDataView))));
		settle();
		return main;
	}

	/**
	 * getChildAt counts visible children, so position is relative to the first row on screen, not
	 * an adapter index.
	 */
	static View row(Activity activity, int listId, int position) {
		return ((ListView) activity.findViewById(listId)).getChildAt(position);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// The condition is already true, so the wait ends at its first check.
		waitUntil(() -> true);
	}

	@Test
	public void tabsShowTheirPageAlone() {
		MainActivity main = main(0);
		// Each pair is a tab button and the one page it must show; my stocks comes last so the
		// loop ends there, where btnRight is then checked.
		int[][] tabs = { { R.id.btnZhixuan, R.id.zhixuanView }, { R.id.btnCaijing, R.id.caijingView },
				{ R.id.btnSetting, R.id.settingView }, { R.id.btnZixuan, R.id.zixuanView } };
		String[] titles = { "智能选股", "财经日报", "设置", "自选股" };
		// addStockView is listed although no tab opens it, so the inner loop also checks that the
		// add-stock page stays hidden on every tab.
		int[] pages = { R.id.zixuanView, R.id.zhixuanView, R.id.addStockView, R.id.settingView, R.id.caijingView };
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t][0]).performClick();
			// Checked right after the click, before any wait, while the switch has just set the
			// animation on the page.
			assertNotNull(main.findViewById(tabs[t][1]).getAnimation());
			waitUntil(() -> true);
			assertEquals(titles[t], ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
			for (int page : pages)
				assertEquals(page == tabs[t][1], shown(main.findViewById(page)));
		}
		settle();
		assertTrue(shown(main.findViewById(R.id.btnRight)));
		click(main, R.id.btnSetting);
		// The settings page keeps the left area of the title bar hidden.
		assertFalse(shown(main.findViewById(R.id.leftView)));
		// Back from a tab page finishes the activity, unlike back from edit mode or add stock in
		// the tests below.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void myStocksShowQuotesAndRefreshEveryTenSeconds() {
		follow("sh600000", "浦发银行");
		follow("sz000002", "万科A");
		MainActivity main = main(2);
		// The screen's quote comes from the server's generated series: the last day gives today's
		// close and the day before gives the previous close.
		StockServer.Stock stock = server.stock("sh600000");
		List<StockServer.Day> days = StockServer.series(stock);
		double close = days.get(days.size() - 1).close, prev = days.get(days.size() - 2).close;
		View row = row(main, R.id.lvData, 0);
		assertEquals("浦发银行", text(row, R.id.tvName));
		assertEquals("600000", text(row, R.id.tvCode));
		assertEquals(StockBaseInfo.format(close), text(row, R.id.tvPrice));
		// The change is (close - prev) * 100 / prev with a percent sign; for example, a close of
		// 10.5 over a previous close of 10 gives 5.00%.
		assertEquals(StockBaseInfo.format((close - prev) * 100 / prev) + "%", text(row, R.id.tvGradient));
		// Red for a rise, green for a fall and gray when unchanged.
		int colour = main.getResources().getColor(close > prev ? R.color.red : close < prev ? R.color.green : R.color.gray);
		assertEquals(colour, ((TextView) row.findViewById(R.id.tvGradient)).getCurrentTextColor());
		// The load also writes the close back to the store as the string form of the double.
		assertEquals(String.valueOf(close), store().getAll().get(0).getCurrPrice());

		// Doubling base changes the generated prices, so the next load must show a new close; the
		// same last index as before is read from the new series.
		stock.base = stock.base * 2;
		String doubled = StockBaseInfo.format(StockServer.series(stock).get(days.size() - 1).close);
		// Advances the clock by the ten-second refresh period; the row is looked up again on each
		// check because the refresh may replace the row views.
		idleFor(10000);
		waitUntil(() -> row(main, R.id.lvData, 0) != null && doubled.equals(text(row(main, R.id.lvData, 0), R.id.tvPrice)));
		// After the refresh, zixuanView must still hold exactly one child.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.zixuanView)).getChildCount());

		ListView list = main.findViewById(R.id.lvData);
		// Clicking the second row must open the detail screen with that row's code and name as
		// extras.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("sz000002", detail.getStringExtra("stockCode"));
		assertEquals("万科A", detail.getStringExtra("stockName"));
	}

	@Test
	public void changeColoursFollowTheDifference() {
		StockBaseInfo up = new StockBaseInfo(), down = new StockBaseInfo(), flat = new StockBaseInfo();
		for (StockBaseInfo info : new StockBaseInfo[] { up, down, flat }) {
			info.setStockCode("sh600000");
			// tomm_shoupan_price is the base for the change here: 10.5, 9.5 and 10 against 10 give
			// 5.00%, -5.00% and 0.00%.
			info.tomm_shoupan_price = 10;
		}
		up.setCurrPrice(10.5);
		down.setCurrPrice(9.5);
		flat.setCurrPrice(10);
		// The adapter is built on the application alone, and getView is called with no parent, so
		// the text and colour come only from the items.
		com.talbera.stockdoctor.data.ZixuanDataAdapter adapter = new com.talbera.stockdoctor.data.ZixuanDataAdapter(
				RuntimeEnvironment.getApplication());
		ArrayList<StockBaseInfo> list = new ArrayList<StockBaseInfo>();
		list.add(up);
		list.add(down);
		list.add(flat);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		int[] colours = { R.color.red, R.color.green, R.color.gray };
		String[] changes = { "5.00%", "-5.00%", "0.00%" };
		for (int i = 0; i < 3; i++) {
			TextView change = adapter.getView(i, null, null).findViewById(R.id.tvGradient);
			assertEquals(changes[i], change.getText().toString());
			assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(colours[i]), change.getCurrentTextColor());
		}
	}

	@Test
	public void noStockShowsTheNoDataViewWhoseButtonOpensAddStock() {
		MainActivity main = main(0);
		// With no stocks, the list itself is hidden rather than shown empty.
		assertFalse(shown(main.findViewById(R.id.lvData)));
		click(main, R.id.btnShowAdd);
		assertTrue(shown(main.findViewById(R.id.addStockView)));
		assertEquals("添加股票", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void editModeDeletesSelectedRowsAndSavesTheDraggedOrder() {
		follow("sh600000", "浦发银行");
		follow("sh600036", "招商银行");
		follow("sz000001", "平安银行");
		MainActivity main = main(3);
		// On my stocks, btnLeft enters edit mode: the tabs hide, Save shows and each row gets a
		// select mark.
		click(main, R.id.btnLeft);
		assertFalse(shown(main.findViewById(R.id.tabView)));
		assertTrue(shown(main.findViewById(R.id.btnSave)));
		assertTrue(shown(row(main, R.id.lvData, 0).findViewById(R.id.imgSelect)));
		View delete = main.findViewById(R.id.btnDelete);
		// Delete stays unclickable until at least one row is selected.
		assertFalse(delete.isClickable());

		DragSortListView list = main.findViewById(R.id.lvData);
		// Clicking row 1 twice selects and then clears it, toggling Delete; the third click
		// selects sh600036 again for deletion.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(delete.isClickable());
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertFalse(delete.isClickable());
		list.performItemClick(list.getChildAt(1), 1, 0);
		// Delete removes sh600036 from both the list and the store, leaving sh600000 and sz000001
		// in that order.
		click(main, R.id.btnDelete);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("sz000001", storedCodes().get(1));
		assertEquals(2, storedCodes().size());
		assertEquals("平安银行", text(row(main, R.id.lvData, 1), R.id.tvName));

		// Dragging row 1 to the top is followed by Save, which must write the new order to the
		// store.
		list.moveItem(1, 0);
		click(main, R.id.btnSave);
		assertEquals("[sz000001, sh600000]", storedCodes().toString());
		// A fresh main screen must read the saved order and open outside edit mode.
		main.finish();
		MainActivity again = main(2);
		assertEquals("平安银行", text(row(again, R.id.lvData, 0), R.id.tvName));
		assertTrue(shown(again.findViewById(R.id.tabView)));
	}

	@Test
	public void editModeWithoutStocksShowsEightBlankRowsAndBackReturnsToStocksFollowedLater() {
		MainActivity main = main(0);
		click(main, R.id.btnLeft);
		ListView list = main.findViewById(R.id.lvData);
		// In edit mode with an empty store, the adapter supplies eight rows with empty names.
		waitUntil(() -> list.getAdapter().getCount() == 8);
		assertEquals("", text(list.getChildAt(0), R.id.tvName));
		// Back leaves edit mode instead of finishing the activity, which brings back the no-data
		// view and the tabs.
		main.onBackPressed();
		waitUntil(() -> shown(main.findViewById(R.id.noDataView)));
		assertFalse(main.isFinishing());
		assertTrue(shown(main.findViewById(R.id.tabView)));

		// The stock is followed while the screen is open; leaving my stocks for another tab and
		// returning makes it load the store again, so the new row must appear with its close.
		follow("sh601398", "工商银行");
		click(main, R.id.btnZhixuan);
		click(main, R.id.btnZixuan);
		List<StockServer.Day> days = StockServer.series(server.stock("sh601398"));
		String close = StockBaseInfo.format(days.get(days.size() - 1).close);
		waitUntil(() -> list.getChildCount() == 1 && close.equals(text(list.getChildAt(0), R.id.tvPrice)));
		assertEquals("工商银行", text(list.getChildAt(0), R.id.tvName));
	}

	@Test
	public void addStockSearchesStocksAndRemembersTheOpenedOne() {
		MainActivity main = main(0);
		// On my stocks, btnRight opens add stock, and the left button turns into a back button
		// labelled 返回.
		click(main, R.id.btnRight);
		assertEquals("返回", ((TextView) main.findViewById(R.id.btnLeft)).getText().toString());
		EditText box = main.findViewById(R.id.edtCode);
		ListView results = main.findViewById(R.id.lvAddStock);
		// Typing a name fragment lists four results, and the letters ZS narrow them to 招商银行 alone.
		box.setText("银行");
		waitUntil(() -> results.getChildCount() == 4);
		box.setText("ZS");
		waitUntil(() -> results.getChildCount() == 1);
		View row = results.getChildAt(0);
		assertEquals("招商银行", text(row, R.id.tvName));
		// Opening a result starts the detail screen for sh600036; that stock is then what the
		// empty box shows below.
		results.performItemClick(row, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("sh600036", detail.getStringExtra("stockCode"));

		// ZSX matches nothing, so the adapter empties; clearing the box then shows the stock
		// opened earlier as the only row.
		box.setText("ZSX");
		waitUntil(() -> results.getAdapter().getCount() == 0);
		box.setText("");
		waitUntil(() -> results.getChildCount() == 1 && "招商银行".equals(text(results.getChildAt(0), R.id.tvName)));
		// From add stock, btnLeft returns to my stocks with its title.
		click(main, R.id.btnLeft);
		assertTrue(shown(main.findViewById(R.id.zixuanView)));
		assertEquals("自选股", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		// Back from add stock also returns to my stocks instead of finishing.
		click(main, R.id.btnRight);
		main.onBackPressed();
		assertTrue(shown(main.findViewById(R.id.zixuanView)));
		assertFalse(main.isFinishing());
	}

	/** Waits for the background tasks alone: what they found is not yet handed to the main thread. */
	static void backgroundDone() throws InterruptedException {
		// running counts the background tasks in flight; sleeping in 5 ms steps until it reaches
		// zero does not drive the main looper.
		while (running.get() > 0)
			Thread.sleep(5);
	}

	@Test
	public void listsChangeTheirRowsOnlyWhenTheMainThreadTellsThem() throws Exception {
		follow("sh600000", "浦发银行");
		MainActivity main = main(1);
		ListView mine = main.findViewById(R.id.lvData);
		// The stock goes into the store behind the screen's back, and updateData starts a load of
		// it.
		follow("sz000002", "万科A");
		// as the main screen does on the app's return
		((ZixuanView) main.findViewById(R.id.zixuanView)).updateData();
		backgroundDone();
		// ListView.getCount keeps the count from the last change notice, so it must still equal
		// the adapter's count while the new result waits for the main thread.
		assertEquals(mine.getCount(), mine.getAdapter().getCount());
		waitUntil(() -> mine.getChildCount() == 2);

		click(main, R.id.btnRight);
		EditText box = main.findViewById(R.id.edtCode);
		ListView results = main.findViewById(R.id.lvAddStock);
		// Z is typed and settled first, so each later letter starts from a result list that is
		// already shown.
		box.append("Z");
		settle();
		// After each letter, once the search is done but not delivered, the last shown position
		// must still exist in the adapter and open the stock the adapter holds there.
		for (String letter : new String[] { "S", "Y", "H" }) {
			box.append(letter);
			backgroundDone();
			int last = results.getCount() - 1;
			assertEquals(last + 1, results.getAdapter().getCount());
			results.performItemClick(null, last, 0);
			assertEquals(((StockBaseInfo) results.getAdapter().getItem(last)).getStockCode(),
					shadowOf(main).getNextStartedActivity().getStringExtra("stockCode"));
		}
		// Once delivered, ZSYH leaves 招商银行 as the only result.
		settle();
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("招商银行", text(results.getChildAt(0), R.id.tvName));
	}

	@Test
	public void aRefreshEndingAfterAnEditLeavesEachRowItsOwnQuote() throws Exception {
		follow("sh600000", "浦发银行");
		follow("sh600036", "招商银行");
		follow("sz000001", "平安银行");
		MainActivity main = main(3);
		DragSortListView list = main.findViewById(R.id.lvData);
		// The first item object is kept so the wait below can tell when the refresh has put new
		// items in the adapter.
		Object first = list.getAdapter().getItem(0);
		synchronized (server) { // the 10 s refresh shows the store, then waits for the quotes
			// While the lock is held, the refresh has shown the store but not its quotes, and the
			// deletion of sh600036 happens in that gap.
			idleFor(10000);
			waitUntil(() -> list.getAdapter().getItem(0) != first);
			click(main, R.id.btnLeft);
			list.performItemClick(list.getChildAt(1), 1, 0);
			click(main, R.id.btnDelete);
		}
		// Once the held refresh ends, row 1 is 平安银行 and must show and store its own close, not the
		// quote fetched for the stock that held that position when the refresh began.
		settle();
		click(main, R.id.btnSave);
		List<StockServer.Day> days = StockServer.series(server.stock("sz000001"));
		String close = StockBaseInfo.format(days.get(days.size() - 1).close);
		assertEquals("平安银行", text(row(main, R.id.lvData, 1), R.id.tvName));
		assertEquals(close, text(row(main, R.id.lvData, 1), R.id.tvPrice));
		assertEquals(close, StockBaseInfo.format(Double.parseDouble(store().getAll().get(1).getCurrPrice())));
	}

	@Test
	public void aPageLeftBeforeItsLoadEndsLeavesTheTitleBarToThePageShown() {
		follow("sh600000", "浦发银行");
		MainActivity main = main(1);
		synchronized (server) { // my stocks' 10 s refresh ends after settings opened
			idleFor(10000);
			// Settings opens while my stocks' refresh is pending; when the refresh ends it must
			// not bring back the left area over settings.
			main.findViewById(R.id.btnSetting).performClick();
		}
		settle();
		assertFalse(shown(main.findViewById(R.id.leftView)));

		// The daily starts loading, then my stocks and add stock are opened before it ends; the
		// finished load must leave add stock's left back button shown.
		synchronized (server) { // the finance daily ends after add stock opened
			main.findViewById(R.id.btnCaijing).performClick();
			main.findViewById(R.id.btnZixuan).performClick();
			main.findViewById(R.id.btnRight).performClick();
		}
		settle();
		assertTrue(shown(main.findViewById(R.id.leftView)));
		assertTrue(shown(main.findViewById(R.id.btnLeft)));
	}

	@Test
	public void returningToTheAppReloadsMyStocks() {
		// A controller is used instead of start so the activity can be taken through pause, stop,
		// restart and resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		waitUntil(() -> shown(main.findViewById(R.id.noDataView)));
		controller.pause().stop();
		// The stock is followed while the activity is stopped, so only a reload on return can show
		// it.
		follow("sh601398", "工商银行");
		controller.restart().start().resume();
		waitUntil(() -> ((ViewGroup) main.findViewById(R.id.lvData)).getChildCount() == 1);
	}

	@Test
	public void settingsOpenTheFaqAndFeedback() throws Exception {
		MainActivity main = main(0);
		click(main, R.id.btnSetting);
		// The feedback button opens the feedback library's ConversationActivity.
		click(main, R.id.btnFk);
		assertEquals(ConversationActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		QuestionActivity faq;
		synchronized (server) { // the questions arrive once the screen is up
			click(main, R.id.btnQuestion);
			faq = (QuestionActivity) next(main);
		}
		ListView questions = faq.findViewById(R.id.lvQuestion);
		// Once the background load is done but not yet delivered, the question list's count must
		// still match its adapter.
		backgroundDone();
		assertEquals(questions.getCount(), questions.getAdapter().getCount());
		waitUntil(() -> questions.getChildCount() == 3);
		View first = row(faq, R.id.lvQuestion, 0);
		// Each title is numbered from 1 with 、 before the question text taken from the server's
		// faq list.
		assertEquals("1、" + server.faq.get(0)[0], text(first, R.id.tvTitle));
		assertEquals(server.faq.get(0)[1], text(first, R.id.tvContent));
		click(faq, R.id.btnBack);
		assertTrue(faq.isFinishing());
	}

	@Test
	public void emptyOrMissingFaqHidesTheList() {
		// An empty faq list, and after it a stopped server, must both leave the question list
		// hidden.
		server.faq.clear();
		QuestionActivity faq = start(QuestionActivity.class, intent(QuestionActivity.class));
		waitUntil(() -> !shown(faq.findViewById(R.id.lvQuestion)));
		server.stop();
		QuestionActivity down = start(QuestionActivity.class, intent(QuestionActivity.class));
		waitUntil(() -> !shown(down.findViewById(R.id.lvQuestion)));
	}
}
