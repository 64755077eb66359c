/*
 * Shows the stored stocks from StockHelper in a drag-sortable list and keeps their prices current
 * by polling a quote service. updateData runs a TaskThread that reads the stored stocks, hands
 * them to the UI thread through publishProgress, fetches prices for all codes in one request and
 * saves them. When the task finishes it redraws the list and, if the list is non-empty, posts
 * UPDATE_DATA to mHandler, so the cycle repeats every 10 seconds. setEditMode stops that cycle and
 * turns on delete selection and dragging; the drop, remove and sync callbacks keep dataList and
 * the adapter aligned, and saveEdit writes the new order back.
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

import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;
import com.talbera.stockdoctor.R;
import com.talbera.stockdoctor.StockDetailActivity;
import com.talbera.stockdoctor.data.StockBaseInfo;
import com.talbera.stockdoctor.data.ZixuanDataAdapter;
import com.talbera.stockdoctor.utils.HTTPUtils;
import com.talbera.stockdoctor.utils.StockHelper;
import com.talbera.stockdoctor.utils.TaskThread;

import java.util.ArrayList;

public class ZixuanView extends LinearLayout implements View.OnClickListener {

	/**
	 * Replaced on the UI thread in doProgressUpdate and handed to the adapter by showZixuanView.
	 */
	private ArrayList<StockBaseInfo> dataList = new ArrayList<StockBaseInfo>();
	
	private TabView.OnZixuanCallback callBack;
	
	private DragSortListView lvData;
	private Button btnDelete;
	
	private ZixuanDataAdapter adapter;
	
	private TaskThread currentTask;
	
	/**
	 * Moves a dragged row from index from to index to within the adapter; any exception from
	 * notifyDataSetChanged is ignored.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			StockBaseInfo item = (StockBaseInfo) adapter.getItem(from);
			adapter.remove(item, from);
			adapter.insert(item, to);
			try{
				adapter.notifyDataSetChanged();
			}catch(Exception ex){}
		}
	};
	
	/**
	 * Deletes the stock from storage by its code, then drops the same index from dataList.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			try{
				StockHelper.getInstance(getContext()).delete(dataList.get(which).getStockCode());
				dataList.remove(which);
				adapter.notifyDataSetChanged();
			}catch(Exception ex){}
		}
	};
	
	/**
	 * Speed grows linearly up to w = 0.8, so w = 0.5 gives 5. Above that it jumps to the row count
	 * times 1000, so 20 rows give 20000.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				return adapter.getCount() / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};
	
	/**
	 * Cleared by cancelTask so that a task which still completes does not redraw; updateData sets
	 * it again.
	 */
	private boolean isShow = false;
	
	private final int UPDATE_DATA = 1;
	
	/**
	 * Each UPDATE_DATA message starts a new refresh, and that refresh schedules the next one.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_DATA:
					updateData();
					break;
			}
		};
		
	};
	
	/**
	 * False while dataList holds the eight placeholder rows added by setEditMode; showZixuanView
	 * then clears them.
	 */
	private boolean hasData = true;
	
	public ZixuanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ZixuanView(Context context) {
		super(context);
		initView();
	}
	
	private ArrayList<StockBaseInfo> getHadData(){
		return StockHelper.getInstance(getContext()).getAll();
	}
	
	private void initView(){
		View.inflate(getContext(), R.layout.tab_zixuan, this);
		
		adapter = new ZixuanDataAdapter(getContext());
		adapter.restore();
		// Keeps dataList aligned when the adapter removes a row by index.
		adapter.setSyncCallBack(new ZixuanDataAdapter.DataSyncCallback() {
			@Override
			public void remove(int index) {
				dataList.remove(index);
			}
		});
		lvData = (DragSortListView) findViewById(R.id.lvData);
		lvData.setDropListener(onDrop);
		lvData.setDragScrollProfile(ssProfile);
		lvData.setRemoveListener(onRemove);
		lvData.setAdapter(adapter);
		
		// Dragging stays off until setEditMode turns it on.
		lvData.setDragEnabled(false);
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				

				// In delete mode, a tap calls setImg on the row's ViewHolder, which is the tag of
				// the DragSortItemView's first child. The delete button is enabled only while
				// getSelectedNumber() is above zero. Outside delete mode, a tap opens
				// StockDetailActivity with the stock's code and name.
				if(adapter.isDeleteMode()){
					
					DragSortItemView itemView = (DragSortItemView) view;

					ZixuanDataAdapter.ViewHolder v = (ZixuanDataAdapter.ViewHolder) itemView.getChildAt(0).getTag();

					v.setImg(position);

					if(adapter.getSelectedNumber()>0){
						setDeleteClickable(true);
					}else{
						setDeleteClickable(false);
					}
				}else{
					Intent intent = new Intent(getContext(),StockDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("stockCode", ((StockBaseInfo) adapter.getItem(position)).getStockCode());
					bundle.putString("stockName", ((StockBaseInfo) adapter.getItem(position)).name);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
				}
			}

		});
		
		btnDelete = (Button) findViewById(R.id.btnDelete);
		
		findViewById(R.id.btnShowAdd).setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
	}
	
	public void saveEdit() {
		lvData.setDragEnabled(false);
		// Stores each row's position index with its stock code, which persists the order after
		// dragging.
		for (int i = 0; i < adapter.getCount(); i++) {
			StockHelper.getInstance(getContext()).update(i, ((StockBaseInfo) adapter.getList().get(i)).getStockCode());
		}

	}

	public void updateData() {
		// Cancels the running refresh and clears isShow before isShow is set again for the new
		// task.
		cancelTask();
		isShow = true;
		currentTask = new TaskThread() {
			// The stored stocks that the background quotes; only the UI thread hands them to dataList.
			private ArrayList<StockBaseInfo> stocks;

			@Override
			public void doPostExecute() {
				if (isShow) {
					showZixuanView();
				}
				if (dataList.size() > 0) {
					// Only a non-empty list keeps polling; the next refresh runs 10 seconds later.
					mHandler.sendEmptyMessageDelayed(UPDATE_DATA, 10 * 1000);
				}

			}

			@Override
			public void doBackUI() {
				mHandler.removeMessages(UPDATE_DATA);
			}

			@Override
			public void doProgressUpdate(Integer... values) {
				if (values == null || values.length <= 0) return;
				switch (values[0]) {
					case 10 :
						// The new ArrayList is separate from the background's list but holds the
						// same StockBaseInfo objects, so prices set afterwards in doBackground
						// show up in these rows.
						dataList = new ArrayList<StockBaseInfo>(stocks);
						showZixuanView();
						break;
				}
				
			}

			@Override
			public void doBackground() {
				
				stocks = getHadData();
				// Progress value 10 is the only case doProgressUpdate handles: it shows the stored
				// stocks before the quotes arrive.
				publishProgress(10);
				
				if (stocks.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					for (StockBaseInfo info : stocks) {
						buffer.append(info.getStockCode() + ",");
					}
					// Drops the trailing comma, so a,b, becomes a,b; the buffer holds at least one
					// code here.
					buffer.delete(buffer.length() - 1, buffer.length());
					String result = HTTPUtils.getResult(String.format(
							"http://hq.sinajs.cn/list=%s",
							buffer.toString()));
					if (!TextUtils.isEmpty(result)) {
						String[] dataArr = result.split("\n");
						if (dataArr.length > 0) {
							for (int i=0; i<dataArr.length; i++) {
								// The fields sit between the first and last double quote of each
								// line, and line i is applied to stocks.get(i). For the line
								// x="n,10.0,9.8,10.2,10.5,9.7", today_kaipan_price becomes 10.0,
								// tomm_shoupan_price 9.8, the current price 10.2, today_max_price
								// 10.5 and today_min_price 9.7, and each stock is then saved.
								String data = dataArr[i].substring(dataArr[i].indexOf("\"") + 1, dataArr[i].lastIndexOf("\""));
								if (!TextUtils.isEmpty(data)) {
									String[] arr = data.split(",");
									stocks.get(i).today_kaipan_price = Double.parseDouble(arr[1]);
									stocks.get(i).tomm_shoupan_price = Double.parseDouble(arr[2]);
									stocks.get(i).setCurrPrice(Double.parseDouble(arr[3]));
									stocks.get(i).today_max_price = Double.parseDouble(arr[4]);
									stocks.get(i).today_min_price = Double.parseDouble(arr[5]);
									StockHelper.getInstance(getContext()).update(stocks.get(i));
								}
							}
						}
					}
				}
			}

		};
		currentTask.execute();

	}

	public void cancelTask() {
		isShow = false;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
	}
	
	public void setDeleteClickable(boolean clickable) {
		btnDelete.setClickable(clickable);
		// While the button is disabled it is also drawn pressed.
		btnDelete.setPressed(!clickable);
	}
	
	
	public void showZixuanView(){
		// Removes the placeholder rows left by setEditMode before choosing which view to show.
		if (!hasData) {
			dataList.clear();
			hasData = true;
		}
		
		findViewById(R.id.deleteView).setVisibility(View.GONE);
		
		// An empty list swaps the list for the no-data view and its add button.
		if (dataList.size() == 0) {
			findViewById(R.id.btnShowAdd).setOnClickListener(this);
			findViewById(R.id.noDataView).setVisibility(View.VISIBLE);
			findViewById(R.id.lvData).setVisibility(View.GONE);
		}else{
			findViewById(R.id.noDataView).setVisibility(View.GONE);
			findViewById(R.id.lvData).setVisibility(View.VISIBLE);
		}

		// Redrawing always leaves delete mode.
		adapter.setDeleteMode(false);
		adapter.setList(dataList);
		try{
			adapter.notifyDataSetChanged();
		}catch(Exception ex){}
		
		if (callBack != null) {
			callBack.callBack();
		}
	}
	
	
	public void setCallback(TabView.OnZixuanCallback callback) {
		this.callBack = callback;
	}

	@Override
	public void onClick(View v) {
		if(v == null) return;
		switch (v.getId()) {
		case R.id.btnShowAdd:

			if (callBack != null) {
				callBack.showAddStockView();
			}

			break;

		case R.id.btnDelete:
			adapter.delete();
			setDeleteClickable(false);
			try{
				adapter.notifyDataSetChanged();
			}catch(Exception ex){}
			break;
		}
	}
	
	public void setEditMode(){
	
		// Stops the scheduled refresh while editing; a task already running is not cancelled here.
		mHandler.removeMessages(UPDATE_DATA);
		
		adapter.setDeleteMode(true);
		lvData.setDragEnabled(true);
		
		setDeleteClickable(false);
		
		findViewById(R.id.deleteView).setVisibility(View.VISIBLE);

		// With no stocks, fills in eight placeholder rows and sets hasData to false so that
		// showZixuanView clears them later.
		if(dataList.size()==0){
			hasData = false;
			
			dataList.clear();
			
			for (int i = 0; i < 8; i++) {
				dataList.add(new StockBaseInfo(false));
			}
		}else {
			hasData = true;
		}
		
		try{
			adapter.notifyDataSetChanged();
		}catch(Exception ex){}
	}
	
	public void stopRefresh(){
		// Removes only the queued refresh message; currentTask keeps running.
		mHandler.removeMessages(UPDATE_DATA);
	}
	
	public void restoreSelected(){
		adapter.restore();
		try{
			adapter.notifyDataSetChanged();
		}catch(Exception ex){}
	}
}
