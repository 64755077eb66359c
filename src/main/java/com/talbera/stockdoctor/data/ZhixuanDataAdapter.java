/*
 * Stock-pick list rows: the base adapter fills name and code, then this adds the list's value and
 * the margin-trading mark.
 */
package com.talbera.stockdoctor.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbera.stockdoctor.R;

/**
 * 智能选股列表：名称、代码、榜单数值，融资融券标的显示标记
 */
public class ZhixuanDataAdapter extends SearchStockAdapter {

	public ZhixuanDataAdapter(Context context) {
		super(context, R.layout.list_item_zhixuan);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		StockBaseInfo info = rows.get(position);
		((TextView) convertView.findViewById(R.id.txtValue)).setText(info.design_9x_value);
		// INVISIBLE rather than GONE keeps the mark's space in the row whether or not it shows.
		convertView.findViewById(R.id.rong).setVisibility(info.rongzhi ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
