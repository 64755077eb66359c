/*
 * Lists daily finance items by title and time; setList swaps in the whole list and refreshes the
 * view, and every row is read straight from that list.
 */
package com.talbera.stockdoctor.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbera.stockdoctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 财经日报列表：标题和时间
 */
public class CaiJingAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until setList is called.
	 */
	private List<CaiJingInfo> list = new ArrayList<CaiJingInfo>();

	public CaiJingAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<CaiJingInfo> list) {
		// Kept by reference, so later edits to the caller's list show only after the next refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only a missing one is inflated.
		if (convertView == null)
			convertView = View.inflate(context, R.layout.list_item_caijing, null);
		CaiJingInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(info.title);
		((TextView) convertView.findViewById(R.id.txtLastTime)).setText(info.time);
		return convertView;
	}
}
