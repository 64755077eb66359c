package com.talbera.stockdoctor.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbera.stockdoctor.R;

import java.util.ArrayList;

/**
 * 智能选股列表：名称、代码、榜单数值，融资融券标的显示标记
 */
public class ZhixuanDataAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<StockBaseInfo> list = new ArrayList<StockBaseInfo>();

	public ZhixuanDataAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<StockBaseInfo> list) {
		this.list = list;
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
		if (convertView == null)
			convertView = View.inflate(context, R.layout.list_item_zhixuan, null);
		StockBaseInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(info.name);
		((TextView) convertView.findViewById(R.id.tvCode)).setText(info.shortCode);
		((TextView) convertView.findViewById(R.id.txtValue)).setText(info.design_9x_value);
		convertView.findViewById(R.id.rong).setVisibility(info.rongzhi ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
