/*
 * Shows a stock search box above a result list. An empty box lists StockHelper's temp data, while
 * typed text starts a query whose rows replace the list when the task finishes. The list field is
 * the adapter's backing data, so clicks index into it by position. Each edit cancels the running
 * query in beforeTextChanged before onTextChanged starts a new one, so currentTask holds at most
 * one search. Tapping a row records it through StockHelper.insertTemp and opens
 * StockDetailActivity for it.
 */
package com.talbera.stockdoctor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.stockdoctor.R;
import com.talbera.stockdoctor.StockDetailActivity;
import com.talbera.stockdoctor.data.SearchStockAdapter;
import com.talbera.stockdoctor.data.StockBaseInfo;
import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.utils.IMETools;
import com.talbera.stockdoctor.utils.StockHelper;
import com.talbera.stockdoctor.utils.TaskThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AddStockView extends LinearLayout {
	private ListView listView;
	private SearchStockAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<StockBaseInfo> list = new ArrayList<StockBaseInfo>();
	private EditText edtCode;
	private TaskThread currentTask;
	/**
	 * Raw response of the latest query, written by doBackground; an empty key leaves it empty, so
	 * no rows are parsed.
	 */
	String result = "";
	private ArrayList<Integer> codes = new ArrayList<Integer>();

	public AddStockView(Context context) {
		super(context);
		initView();
	}

	public AddStockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void getTempData() {
		list.clear();
		list.addAll(StockHelper.getInstance(getContext()).getTempData());
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels any earlier query before starting this one, so only the newest task is held in
	 * currentTask.
	 */
	private void searchData(final String key) {
		cancelTask();
		currentTask = new TaskThread() {
			// The matches stay the task's own until doPostExecute, which a cancelled task never runs.
			private ArrayList<StockBaseInfo> matches = new ArrayList<StockBaseInfo>();

			@Override
			public void doPostExecute() {
				list.clear();
				list.addAll(matches);
				adapter.setList(list);
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}

			@Override
			public void doBackUI() {

			}

			@Override
			public void doProgressUpdate(Integer... values) {

			}

			@Override
			public void doBackground() throws UnsupportedEncodingException {
				if (TextUtils.isEmpty(key))
					result = "";
				else {
					String url = String
							.format("http://suggest3.sinajs.cn/suggest/type=11,12,13,14,15&key=%s&name=stock",
									URLEncoder.encode(key, "utf-8"));

					result = HTTPUtils.getResult(url);
				}

				if (!TextUtils.isEmpty(result)) {
					// Keep only the text between the first and last quote
					String temp = result.substring(result.indexOf("\"") + 1,
							result.lastIndexOf("\""));
					// An empty quoted body (no match) empties the list.
					if (TextUtils.isEmpty(temp))
						return;

					// Example: the body p,11,100,q100,N1;r,12,200,q200,N2 splits into two rows.
					// Only the first has type 11, so it gives stock code q100, short code 100 and
					// name N1, and the second row is skipped.
					String[] stocks = temp.split(";");
					codes.clear();
					for (String str : stocks) {
						String[] s = str.split(",");
						String type = s[1];
						if ("11".equalsIgnoreCase(type)) {
							StockBaseInfo stockBaseInfo = new StockBaseInfo();
							stockBaseInfo.setStockCode(s[3]);
							stockBaseInfo.shortCode = s[2];
							stockBaseInfo.name = s[4];

							// codes follows matches one-to-one, in the same order, for the kept rows.
							codes.add(Integer.parseInt(stockBaseInfo.shortCode));

							matches.add(stockBaseInfo);
						}
					}
				}

			}
		};
		currentTask.execute();
	}

	private void cancelTask() {
		// The task is dropped only if it was not already cancelled; a cancelled task stays
		// referenced until the next one replaces it.
		if (null != currentTask && !currentTask.isCancelled()) {
			currentTask.cancel(true);

			currentTask = null;
		}

	}

	public void onResume() {
		// Resets the screen to its empty-query state: blank box, temp list, focus and soft
		// keyboard.
		edtCode.setText("");
		getTempData();
		requestFocus();
		IMETools.showIME(getContext());
	}

	private void initView() {
		View.inflate(getContext(), R.layout.add_layout, this);

		listView = (ListView) findViewById(R.id.lvAddStock);
		adapter = new SearchStockAdapter(getContext());
		adapter.setList(list);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Records the tapped row with the same helper whose getTempData fills the list for
				// an empty box. It then passes the row's code and name to the detail screen under
				// the keys stockCode and stockName.
				StockHelper.getInstance(getContext()).insertTemp(
						list.get(position));
				Intent intent = new Intent(getContext(),
						StockDetailActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("stockCode", list.get(position).getStockCode());
				bundle.putString("stockName", list.get(position).name);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		});

		edtCode = (EditText) findViewById(R.id.edtCode);
		edtCode.setFocusable(true);
		edtCode.setSingleLine(true);
		edtCode.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edtCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search key only hides the keyboard, since the list already follows each
				// edit; returning false leaves the editor's default handling in place.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {

					IMETools.hideIME(getContext(), edtCode);
				}
				return false;
			}
		});

		edtCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text reloads the temp list instead of querying, so clearing the box needs
				// no network call.
				if (TextUtils.isEmpty(s.toString()))
					getTempData();
				else
					searchData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Stops the running query before the text changes; searchData cancels again, which
				// does nothing once currentTask is null.
				cancelTask();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
