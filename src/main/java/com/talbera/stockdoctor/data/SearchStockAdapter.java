/*
 * Lists stocks by name and code. setList only stores the source list; notifyDataSetChanged copies
 * it into rows, and getCount, getItem and getView all read rows, so callers must notify after each
 * change. Subclasses call this getView for name and code and then fill their own columns.
 */
package com.talbera.stockdoctor.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbera.stockdoctor.R;

import java.util.ArrayList;

/**
 * 添加股票页的搜索结果：名称和代码
 */
public class SearchStockAdapter extends BaseAdapter {

	protected ArrayList<StockBaseInfo> list = new ArrayList<StockBaseInfo>();
	/** 显示的行：notifyDataSetChanged时取自list，只在UI线程改变 */
	protected ArrayList<StockBaseInfo> rows = new ArrayList<StockBaseInfo>();
	protected Context context;
	/**
	 * Row layout resource; it must contain tvName and tvCode views.
	 */
	private int layout;

	public SearchStockAdapter(Context context) {
		this(context, R.layout.list_item_add);
	}

	/** 行布局需包含tvName和tvCode */
	SearchStockAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public void setList(ArrayList<StockBaseInfo> list) {
		// No refresh here: a list of 5 set now still shows 0 rows until notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public void notifyDataSetChanged() {
		// A copy, so edits to list between refreshes do not change what the ListView is drawing.
		rows = new ArrayList<StockBaseInfo>(list);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, layout, null);
		StockBaseInfo info = rows.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(info.name);
		((TextView) convertView.findViewById(R.id.tvCode)).setText(info.shortCode);
		return convertView;
	}
}
