/*
 * Watch-list rows with price and change colored by direction, plus a delete mode in which rows
 * show a select mark and a drag handle. Selection is a set of items toggled through
 * ViewHolder.setImg; delete removes each selected item from the database and asks the
 * DataSyncCallback to drop its row by index. remove and insert edit list only, so the screen
 * changes at the next notifyDataSetChanged.
 */
package com.talbera.stockdoctor.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbera.stockdoctor.R;
import com.talbera.stockdoctor.utils.StockHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 自选股列表：名称、代码、现价、涨跌幅（涨红跌绿平灰），删除模式下显示选择标记
 */
public class ZixuanDataAdapter extends SearchStockAdapter {

	/**
	 * Items are matched by identity, as StockBaseInfo defines no equals of its own.
	 */
	private HashSet<StockBaseInfo> selected = new HashSet<StockBaseInfo>();
	private boolean deleteMode = false;
	private DataSyncCallback syncCallBack;

	public ZixuanDataAdapter(Context context) {
		super(context, R.layout.list_item_zixuan);
	}

	public ArrayList<StockBaseInfo> getList() {
		return list;
	}

	public void remove(StockBaseInfo item, int from) {
		list.remove(from);
	}

	public void insert(StockBaseInfo item, int to) {
		list.add(to, item);
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	/** 清除所有选择 */
	public void restore() {
		selected.clear();
	}

	public int getSelectedNumber() {
		return selected.size();
	}

	/** 删除选中的股票：从数据库删除，并通过回调移除对应的行 */
	public void delete() {
		// Runs from the end so that dropping row i through the callback does not shift indices
		// still to visit: with selections at 1 and 3, 3 goes first and 1 stays valid.
		// setSyncCallBack must have been called.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (selected.contains(list.get(i))) {
				StockHelper.getInstance(context).delete(list.get(i).getStockCode());
				syncCallBack.remove(i);
			}
		}
		selected.clear();
	}

	public void setSyncCallBack(DataSyncCallback syncCallBack) {
		this.syncCallBack = syncCallBack;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The holder is cached on the row view, so findViewById runs once per inflated row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		StockBaseInfo info = rows.get(position);
		if (info.isVailed) {
			// Gray for no change, red for a rise, green for a fall, chosen by the sign of price
			// minus previous close.
			int color = R.color.gray;
			if (info.getDoubleCha() > 0)
				color = R.color.red;
			else if (info.getDoubleCha() < 0)
				color = R.color.green;
			holder.tvPrice.setText(info.getCurrPriceText());
			holder.tvGradient.setText(info.getChaPercent());
			holder.tvPrice.setTextColor(context.getResources().getColor(color));
			holder.tvGradient.setTextColor(context.getResources().getColor(color));
		} else {
			// Invalid rows, such as suspended stocks or edit-mode placeholders, show no price or
			// change.
			holder.tvPrice.setText("");
			holder.tvGradient.setText("");
		}
		holder.imgSelect.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
		holder.dragHandle.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
		holder.showSelected(info);
		return convertView;
	}

	public class ViewHolder {
		TextView tvPrice;
		TextView tvGradient;
		ImageView imgSelect;
		View dragHandle;

		ViewHolder(View view) {
			tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			tvGradient = (TextView) view.findViewById(R.id.tvGradient);
			imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
			dragHandle = view.findViewById(R.id.drag_handle);
		}

		/** 切换该行的选中状态 */
		public void setImg(int position) {
			StockBaseInfo info = rows.get(position);
			// Toggles: remove returns false when the item was not selected, and then it is added.
			if (!selected.remove(info))
				selected.add(info);
			showSelected(info);
		}

		void showSelected(StockBaseInfo info) {
			imgSelect.setImageResource(selected.contains(info) ? R.drawable.select_pressed
					: R.drawable.select_normal);
		}
	}

	public interface DataSyncCallback {
		void remove(int index);
	}
}
