/*
 * Loads a list of financial report entries from a JSON endpoint in an AsyncTask and shows them in
 * a list whose taps open CaiJingDetailActivity with the chosen entry. updateData cancels any
 * running load and starts a new one. The optional tab callback gets refresh when a load starts,
 * and complete when it finishes or is cancelled. Parsed entries build up inside the task and reach
 * mList, the list the click handler indexes, only in onPostExecute.
 */
package com.talbera.stockdoctor.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbera.stockdoctor.CaiJingDetailActivity;
import com.talbera.stockdoctor.R;
import com.talbera.stockdoctor.data.CaiJingAdapter;
import com.talbera.stockdoctor.data.CaiJingInfo;
import com.talbera.stockdoctor.utils.HTTPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CaijingView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private List<CaiJingInfo> mList;
	private CaiJingAdapter adapter;
	private CaiJingTask currentTask;
	/**
	 * Optional; each use checks for null, so loads work without it.
	 */
	private ZhixuanView.TabViewCallBack tabViewCallBack;

	public void setTabViewCallBack(ZhixuanView.TabViewCallBack tabViewCallBack) {
		this.tabViewCallBack = tabViewCallBack;
	}

	public CaijingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CaijingView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.tab_caijing, this);
		mList = new ArrayList<CaiJingInfo>();
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new CaiJingAdapter(getContext());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	public void cancelTask() {
		if (null != currentTask) {
			currentTask.cancel(true);
			currentTask = null;
		}
	}

	public void updateData() {
		Log.i(getClass().getName(), "获取财经日报信息");
		cancelTask();
		currentTask = new CaiJingTask();
		currentTask.execute(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into mList because onPostExecute hands that same list to the
		// adapter; before the first load finishes, mList is empty.
		CaiJingInfo caiJingInfo = mList.get(position);
		Intent intent = new Intent(getContext(), CaiJingDetailActivity.class);
		intent.putExtra("model", caiJingInfo);
		getContext().startActivity(intent);
	}

	private class CaiJingTask extends AsyncTask<Integer, Integer, Boolean> {
		// The items stay the task's own until onPostExecute moves them into mList on the UI thread.
		private List<CaiJingInfo> items = new ArrayList<CaiJingInfo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != tabViewCallBack) {
				tabViewCallBack.refresh();
			}
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			String data = HTTPUtils
					.getResult("http://www.stockapp.example/ribao_api.php");// api地址
			// An error partway through keeps the entries parsed before it, and an unparseable
			// response leaves the list empty.
			try {
				JSONArray array = new JSONArray(data);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						CaiJingInfo infoModel = new CaiJingInfo(
								array.getJSONObject(i));
						items.add(infoModel);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The return value is unused: this always yields null and onPostExecute ignores its
			// argument.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (null != tabViewCallBack) {
				// complete runs before the list swap, and the list is cleared first, so a response
				// with no entries empties the view.
				tabViewCallBack.complete();
			}
			mList.clear();
			mList.addAll(items);
			adapter.setList(mList);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				if (null != tabViewCallBack) {
					tabViewCallBack.complete();
				}
			} catch (Exception e) {

			}
		}

	}
}
