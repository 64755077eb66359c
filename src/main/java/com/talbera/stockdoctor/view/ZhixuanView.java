/*
 * A LinearLayout page with four sub-tab buttons, each choosing a stock type whose list is loaded
 * over HTTP on a TaskThread and shown in lvZhixuan through ZhixuanDataAdapter. Tapping a row opens
 * StockDetailActivity with its code and name. A sub-tab click runs setTabButton (type, highlight,
 * title, prompt) and then updateData, which cancels any running task before starting a new one.
 * refreshData maps stockType to index, which picks both the URL and the JSON field shown per row.
 * The owner hears of load start and end through TabViewCallBack, and the list height is resized
 * after each load.
 */
package com.talbera.stockdoctor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talbera.stockdoctor.R;
import com.talbera.stockdoctor.StockDetailActivity;
import com.talbera.stockdoctor.data.Constants;
import com.talbera.stockdoctor.data.StockBaseInfo;
import com.talbera.stockdoctor.data.ZhixuanDataAdapter;
import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.utils.TaskThread;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhixuanView extends LinearLayout implements View.OnClickListener {

	private Button btnRenqi;
	private Button btnHuoyue;
	private Button btnQianli;
	private Button btnFengxian;
	private TextView txtTitleValue;
	private ListView lvZhixuan;
	/**
	 * Starts as STOCK_HUOYUE; firstUpdateData switches it to STOCK_RENQI.
	 */
	private int stockType = StockType.STOCK_HUOYUE;

	private void setStockType(int stockType) {
		this.stockType = stockType;
	}

	private TextView stockerPromptTv;
	/**
	 * Prompt texts looked up by the sub-tab position 0 to 3 in setTabButton.
	 */
	private String[] stockerPrompts;

	/**
	 * doBackUI empties the list and reports refresh, doBackground fetches the JSON text, and
	 * doPostExecute reports complete, parses the rows and resizes the list.
	 */
	public void updateData() {
		cancelTask();
		curTaskThread = new TaskThread() {

			// Stays empty when the fetch returns nothing, and then parsing is skipped entirely.
			String result = "";

			@Override
			public void doProgressUpdate(Integer... progress) {
			}

			@Override
			public void doPostExecute() {
				// complete is reported before parsing, even when result is empty.
				if (tabViewCallBack != null)
					tabViewCallBack.complete();
				if (!TextUtils.isEmpty(result)) {
					list.clear();
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) {
							StockBaseInfo info = new StockBaseInfo();
							JSONObject tempObject = array.getJSONObject(i);
							info.name = tempObject.getString("name");
							info.setStockCode(tempObject.getString("code"));
							// index was set in refreshData. 0 appends the person string to renqi,
							// 1 appends "%" to huanshou, and 2 or 3 show gailv as is. Example:
							// huanshou "3.2" is shown as "3.2%".
							if (index == 0)
								info.design_9x_value = tempObject
										.getString("renqi")
										+ getContext().getString(R.string.person);
							if (index == 1)
								info.design_9x_value = tempObject
										.getString("huanshou")
										+ "%";
							if (index >= 2)
								info.design_9x_value = tempObject
										.getString("gailv");
							// rongzhi becomes true only when rongzi is the string "1"; if the key
							// is absent the field keeps its default.
							if (tempObject.has("rongzi")) {
								info.rongzhi = "1".equals(tempObject
										.optString("rongzi"));
							}
							list.add(info);
							try {
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						list.clear();
						try {
							adapter.notifyDataSetChanged();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
				if (list.size() == 0) {
					findViewById(R.id.tvNoData).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tvNoData).setVisibility(View.GONE);
				}
				// The list is at least as tall as the parent minus the prompt, and otherwise as
				// tall as its rows. Example: parent 600, prompt 80, rows 300 gives 520; rows 700
				// gives 700.
				int listHeight = getListViewHeightBasedOnChildren(lvZhixuan);
				int parentHeight = findViewById(R.id.listViewParentView)
						.getLayoutParams().height;
				int stockerPromptHeight = stockerPromptTv.getHeight();

				// the list fills at least the space left above the prompt text
				if (listHeight <= parentHeight - stockerPromptHeight) {
					lvZhixuan.getLayoutParams().height = parentHeight
							- stockerPromptHeight;
				} else {
					lvZhixuan.getLayoutParams().height = listHeight;
				}
			}

			@Override
			public void doBackground() {
				result = refreshData();
			}

			@Override
			public void doBackUI() {
				// Drops any queued UPDATE_DATA message so a delayed reload does not follow this
				// one.
				mHandler.removeMessages(UPDATE_DATA);
				list.clear();
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				if (tabViewCallBack != null)
					tabViewCallBack.refresh();
			}
		};
		curTaskThread.execute();
	}

	/**
	 * Cancels and forgets the current task; with no task it does nothing.
	 */
	public void cancelTask() {
		if (curTaskThread != null) {
			curTaskThread.cancel(true);
			curTaskThread = null;
		}
	}

	/**
	 * Goes through onClick so the renqi button is highlighted and the title and prompt set before
	 * the load starts.
	 */
	public void firstUpdateData() {
		setStockType(StockType.STOCK_RENQI);
		onClick(btnRenqi);
	}

	/**
	 * Writes the shared index field, later read by doPostExecute; a stockType outside 0 to 3
	 * leaves index unchanged. Constants.ZHI_ARR[index] fills the URL path.
	 */
	private String refreshData() {
		String result = "";
		switch (stockType) {
		case StockType.STOCK_RENQI:
			index = 0;
			break;
		case StockType.STOCK_HUOYUE:
			index = 1;
			break;
		case StockType.STOCK_QIANLI:
			index = 2;
			break;
		case StockType.STOCK_FENGXIAN:
			index = 3;
			break;
		}
		result = HTTPUtils.getResult(String.format("http://www.stockdata.example/%s.php",
				Constants.ZHI_ARR[index]));

		return result;

	}

	public interface StockType {
		int STOCK_RENQI = 0;
		int STOCK_HUOYUE = 1;
		int STOCK_QIANLI = 2;
		int STOCK_FENGXIAN = 3;
	}

	public ZhixuanView(Context context) {
		super(context);
		initView();
	}

	public ZhixuanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private ZhixuanDataAdapter adapter;
	private final int UPDATE_DATA = 1;
	/**
	 * Reloads only on UPDATE_DATA; stopRefresh and doBackUI remove such pending messages.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_DATA) {
				updateData();
			}
		};
	};

	private TaskThread curTaskThread;
	private ArrayList<StockBaseInfo> list = new ArrayList<StockBaseInfo>();
	/**
	 * Set by refreshData and read by doPostExecute; the local index in setTabButton is a separate
	 * variable.
	 */
	private int index;

	private TabViewCallBack tabViewCallBack;

	/**
	 * Implemented by TabView for both this page and its caijing page.
	 */
	interface TabViewCallBack {
		abstract void refresh();

		abstract void complete();
	}

	public void setTabViewCallBack(TabViewCallBack tabViewCallBack) {
		this.tabViewCallBack = tabViewCallBack;
	}

	private void initView() {
		stockerPrompts = getResources().getStringArray(
				R.array.stocker_prompt_array);
		inflate(getContext(), R.layout.tab_zhixuan, this);
		stockerPromptTv = (TextView) findViewById(R.id.stocker_prempt);
		btnHuoyue = (Button) findViewById(R.id.btnHuoyue);
		btnRenqi = (Button) findViewById(R.id.btnRenqi);
		btnQianli = (Button) findViewById(R.id.btnQianli);
		btnFengxian = (Button) findViewById(R.id.btnFengXian);
		txtTitleValue = (TextView) findViewById(R.id.txtTitleValue);
		lvZhixuan = (ListView) findViewById(R.id.lvZhixuan);

		adapter = new ZhixuanDataAdapter(getContext());
		adapter.setList(list);
		lvZhixuan.setAdapter(adapter);

		lvZhixuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getContext(),
						StockDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("stockCode", list.get(position).getStockCode());
				bundle.putString("stockName", list.get(position).name);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		});

		btnHuoyue.setOnClickListener(this);
		btnRenqi.setOnClickListener(this);
		btnQianli.setOnClickListener(this);
		btnFengxian.setOnClickListener(this);
	}

	/**
	 * Resets all four buttons to normal and clickable, then marks the chosen one pressed and
	 * unclickable so tapping it again does not reload. An unknown id leaves stockType unchanged
	 * and shows prompt 0.
	 */
	private void setTabButton(int resId) {
		btnHuoyue.setBackgroundResource(R.drawable.tab_normal);
		btnRenqi.setBackgroundResource(R.drawable.tab_normal);
		btnQianli.setBackgroundResource(R.drawable.tab_normal);
		btnFengxian.setBackgroundResource(R.drawable.tab_normal);

		btnHuoyue.setClickable(true);
		btnRenqi.setClickable(true);
		btnQianli.setClickable(true);
		btnFengxian.setClickable(true);
		int index=0;
		switch (resId) {
		case R.id.btnRenqi:
			index=0;
			setStockType(StockType.STOCK_RENQI);
			txtTitleValue.setText(R.string.guanzhudu);
			btnRenqi.setBackgroundResource(R.drawable.tab_pressed);
			btnRenqi.setClickable(false);
			break;
		case R.id.btnHuoyue:
			index=1;
			setStockType(StockType.STOCK_HUOYUE);
			txtTitleValue.setText(R.string.huanshoulv);
			btnHuoyue.setBackgroundResource(R.drawable.tab_pressed);
			btnHuoyue.setClickable(false);
			break;
		case R.id.btnQianli:
			index=2;
			txtTitleValue.setText(R.string.qianli_value);
			setStockType(StockType.STOCK_QIANLI);
			btnQianli.setBackgroundResource(R.drawable.tab_pressed);
			btnQianli.setClickable(false);
			break;
		case R.id.btnFengXian:
			index=3;
			txtTitleValue.setText(R.string.fengxian_value);
			setStockType(StockType.STOCK_FENGXIAN);
			btnFengxian.setBackgroundResource(R.drawable.tab_pressed);
			btnFengxian.setClickable(false);
			break;
		default:
			break;
		}
		stockerPromptTv.setText(stockerPrompts[index]);
	}

	public void stopRefresh() {
		mHandler.removeMessages(UPDATE_DATA);
	}

	/**
	 * Only the four sub-tab ids react; each switches the tab and reloads.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btnRenqi:
			case R.id.btnHuoyue:
			case R.id.btnQianli:
			case R.id.btnFengXian:
				setTabButton(v.getId());
				updateData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Measures every adapter row with measure(0, 0), which leaves both sizes unspecified, and adds
	 * one divider between each pair of rows. It reads the field adapter rather than the list's
	 * own. Example: 3 rows of 60 with divider 2 gives 180 + 4 = 184.
	 */
	public int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = adapter;
		if (listAdapter == null) {
			// pre-condition
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		totalHeight += listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		return totalHeight;
	}
}
