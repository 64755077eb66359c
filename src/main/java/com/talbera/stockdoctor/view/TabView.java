/*
 * A LinearLayout that inflates the tab layout and wires a title bar (left, right and save buttons,
 * title, refresh image and progress bar) plus four bottom radio buttons. It shows one child page
 * at a time inside the mainView FrameLayout. viewCurFlag records the active page or zixuan
 * sub-mode (edit, add). onCheckedChanged reads the old flag to choose an in- or out-animation
 * before overwriting it. The callbacks set in initMainView let child pages restore title bar
 * widgets, but only while the flag still names their page. The host forwards resume and back
 * events through onResume, isCanBack and onBack.
 */
package com.talbera.stockdoctor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talbera.stockdoctor.R;
import com.talbera.stockdoctor.utils.AnimationTools;
import com.talbera.stockdoctor.utils.IMETools;

public class TabView extends LinearLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View tabView;
	/**
	 * Codes stored in viewCurFlag; EDIT and ADD are sub-modes of the zixuan page and are the only
	 * flags for which isCanBack returns true.
	 */
	private static final int FLAG_ZIXUAN = 0;
	private static final int FLAG_ZIXUAN_EDIT = 1;
	private static final int FLAG_ZIXUAN_ADD = 2;
	private static final int FLAG_ZHIXUAN = 3;
	private static final int FLAG_SETTING = 4;
	private static final int FLAG_CAIJING = 5;
	/**
	 * Starts as FLAG_ZIXUAN, so the first onCheckedChanged call from initView takes the outView
	 * branch for the zixuan page.
	 */
	private int viewCurFlag = FLAG_ZIXUAN;
	/**
	 * The child last made visible by getView; onResume refreshes zixuanView only when it is this
	 * view.
	 */
	private View currentView;

	private ZixuanView zixuanView;
	private AddStockView addStockView;
	private SettingView settingView;
	private ZhixuanView zhixuanView;
	private CaijingView caiJingView;
	private Button btnLeft;
	private Button btnRight;
	private Button btnSave;
	private TextView tvTitle;

	// 底部按钮
	private RadioButton btnZixuan;
	private RadioButton btnZhixuan;
	private RadioButton btnSetting;
	private RadioButton btnCaiJing;

	public TabView(Context context) {
		super(context);
		initView();
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * All lookups must come before the listeners and initMainView, because the callbacks and
	 * onCheckedChanged dereference these fields.
	 */
	private void initView() {
		inflate(getContext(), R.layout.tab_layout, this);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnSave = (Button) findViewById(R.id.btnSave);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		zixuanView = (ZixuanView) findViewById(R.id.zixuanView);
		zhixuanView = (ZhixuanView) findViewById(R.id.zhixuanView);
		addStockView = (AddStockView) findViewById(R.id.addStockView);
		settingView = (SettingView) findViewById(R.id.settingView);
		caiJingView = (CaijingView) findViewById(R.id.caijingView);
		btnZixuan = (RadioButton) findViewById(R.id.btnZixuan);
		btnZhixuan = (RadioButton) findViewById(R.id.btnZhixuan);
		btnSetting = (RadioButton) findViewById(R.id.btnSetting);
		btnCaiJing = (RadioButton) findViewById(R.id.btnCaijing);
		tabView = findViewById(R.id.tabView);
		btnLeft.setBackgroundResource(R.drawable.edit);
		btnRight.setBackgroundResource(R.drawable.addstock);
		btnSave.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		btnZixuan.setOnCheckedChangeListener(this);
		btnZhixuan.setOnCheckedChangeListener(this);
		btnSetting.setOnCheckedChangeListener(this);
		btnCaiJing.setOnCheckedChangeListener(this);

		initMainView();
		// Calling the listener directly sets up the zixuan page without changing any radio
		// button's checked state.
		onCheckedChanged(btnZixuan, true);
	}

	private void initMainView() {
		// callBack resets the title bar to the zixuan layout and bails out on any other flag;
		// showAddStockView hands off to addStock.
		zixuanView.setCallback(new OnZixuanCallback() {

			@Override
			public void callBack() {
				// The title bar is restored here only while the zixuan page is the current one.
				if (viewCurFlag != FLAG_ZIXUAN)
					return;
				btnLeft.setText(R.string.edit);
				tabView.setVisibility(View.VISIBLE);
				findViewById(R.id.leftView).setVisibility(View.VISIBLE);
				findViewById(R.id.rightView).setVisibility(View.VISIBLE);
				btnLeft.setBackgroundResource(R.drawable.edit);
				btnLeft.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.GONE);
				btnRight.setVisibility(View.VISIBLE);
				findViewById(R.id.imgRefresh).setVisibility(View.GONE);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				btnRight.setBackgroundResource(R.drawable.addstock);
			}

			@Override
			public void showAddStockView() {
				addStock();
			}
		});

		// refresh swaps the refresh image for the progress bar while a load runs. complete swaps
		// them back and reapplies the shared title bar only if zhixuan is still current, so a late
		// load leaves another page's bar alone.
		zhixuanView.setTabViewCallBack(new ZhixuanView.TabViewCallBack() {

			@Override
			public void refresh() {
				findViewById(R.id.imgRefresh).setVisibility(View.GONE);
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}

			@Override
			public void complete() {
				// The title bar is restored here only while the zhixuan page is the current one.
				if (viewCurFlag == FLAG_ZHIXUAN) {
					findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);
					findViewById(R.id.progressBar).setVisibility(View.GONE);
					showZhixuanView();
				}
			}
		});

		// Same interface as zhixuanView; complete also calls showZhixuanView because both pages
		// use the refresh-image title bar.
		caiJingView.setTabViewCallBack(new ZhixuanView.TabViewCallBack() {

			@Override
			public void refresh() {
				findViewById(R.id.imgRefresh).setVisibility(View.GONE);
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}

			@Override
			public void complete() {
				if (viewCurFlag == FLAG_CAIJING) {
					findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);
					findViewById(R.id.progressBar).setVisibility(View.GONE);
					showZhixuanView();
				}
			}
		});
	}

	private void setTitle(int resId) {
		if (tvTitle != null)
			tvTitle.setText(resId);
	}

	/**
	 * Makes v VISIBLE and every other mainView child INVISIBLE (they keep their layout space),
	 * records v as currentView and returns it so callers can pass it straight to AnimationTools.
	 */
	public View getView(View v) {
		for (int i = 0; i < ((FrameLayout) findViewById(R.id.mainView))
				.getChildCount(); i++) {
			if (((FrameLayout) findViewById(R.id.mainView)).getChildAt(i) == v) {
				((FrameLayout) findViewById(R.id.mainView)).getChildAt(i)
						.setVisibility(View.VISIBLE);
			} else
				((FrameLayout) findViewById(R.id.mainView)).getChildAt(i)
						.setVisibility(View.INVISIBLE);
		}
		currentView = v;
		return v;
	}

	/**
	 * Reloads only the zixuan list, and only when that page is the one shown.
	 */
	public void onResume() {
		if (currentView == zixuanView)
			zixuanView.updateData();
	}

	@Override
	public void onClick(View v) {
		// Every click first cancels the running load tasks of zixuanView and zhixuanView; a
		// refresh tap then starts a fresh one below.
		if (v != null) {
			if (zixuanView != null)
				zixuanView.cancelTask();
			if (zhixuanView != null)
				zhixuanView.cancelTask();
			int vId = v.getId();
			switch (vId) {
			case R.id.imgRefresh:
				if (viewCurFlag == FLAG_ZHIXUAN && zhixuanView != null)
					zhixuanView.updateData();
				if (viewCurFlag == FLAG_CAIJING && caiJingView != null)
					caiJingView.updateData();
				break;
			case R.id.btnLeft:
				// btnLeft doubles as edit and back, and the mode is read from its current label.
				// The text set in addStock therefore decides this branch. In back mode it hides
				// the keyboard for edtCode and returns to the zixuan page.
				if (getContext().getResources().getString(R.string.back)
						.equals(btnLeft.getText().toString())) {
					IMETools.hideIME(getContext(),
							(EditText) findViewById(R.id.edtCode));
					btnLeft.setText(R.string.edit);
					btnRight.setVisibility(View.VISIBLE);
					onCheckedChanged(btnZixuan, true);
					return;
				}
				// Enters FLAG_ZIXUAN_EDIT: btnSave replaces btnLeft, and the list and delete bar
				// are forced visible even when noDataView was showing. The bottom tabView is
				// hidden, keeping the page buttons out of reach until the edit ends.
				zixuanView.restoreSelected();
				zixuanView.setDeleteClickable(false);
				findViewById(R.id.leftView).setVisibility(View.VISIBLE);
				viewCurFlag = FLAG_ZIXUAN_EDIT;
				btnLeft.setVisibility(View.GONE);
				btnSave.setVisibility(View.VISIBLE);
				zixuanView.setEditMode();
				findViewById(R.id.noDataView).setVisibility(View.GONE);
				findViewById(R.id.lvData).setVisibility(View.VISIBLE);
				findViewById(R.id.deleteView).setVisibility(View.VISIBLE);
				tabView.setVisibility(View.GONE);
				break;
			// tabView, hidden on entering edit, stays hidden here; it becomes visible again
			// through callBack, which needs the flag reset to FLAG_ZIXUAN first.
			case R.id.btnSave:
				viewCurFlag = FLAG_ZIXUAN;
				zixuanView.saveEdit();
				btnLeft.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.GONE);
				zixuanView.restoreSelected();
				zixuanView.showZixuanView();
				break;
			case R.id.btnRight:
				addStock();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Title bar for the zixuan page: both side areas and btnRight shown, btnLeft labelled edit,
	 * refresh image and progress bar hidden.
	 */
	private void showZixuanView() {
		findViewById(R.id.leftView).setVisibility(View.VISIBLE);
		findViewById(R.id.rightView).setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnLeft.setText(R.string.edit);
		findViewById(R.id.imgRefresh).setVisibility(View.GONE);
		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	/**
	 * Calls stopRefresh on the pages being left: zhixuan stops zixuan, zixuan stops zhixuan, and
	 * caijing or setting stop both.
	 */
	private void setTabButton(int resId) {
		switch (resId) {
		case R.id.btnZhixuan:
			zixuanView.stopRefresh();
			break;
		case R.id.btnZixuan:
			zhixuanView.stopRefresh();
			break;
		case R.id.btnCaijing:
			zixuanView.stopRefresh();
			zhixuanView.stopRefresh();
			break;
		case R.id.btnSetting:
			zixuanView.stopRefresh();
			zhixuanView.stopRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the zhixuan and caijing pages: left area and btnRight hidden, refresh image shown
	 * and bound to onClick, which reloads whichever of the two pages the flag names.
	 */
	private void showZhixuanView() {
		findViewById(R.id.leftView).setVisibility(View.GONE);
		findViewById(R.id.rightView).setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.GONE);
		findViewById(R.id.imgRefresh).setVisibility(View.VISIBLE);
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		findViewById(R.id.imgRefresh).setOnClickListener(this);
	}

	/**
	 * Enters FLAG_ZIXUAN_ADD: btnLeft becomes back (the label onClick tests), btnRight and btnSave
	 * are hidden, and the tab bar stays visible. addStockView then slides in and is resumed.
	 */
	private void addStock() {
		zixuanView.stopRefresh();
		viewCurFlag = FLAG_ZIXUAN_ADD;
		btnLeft.setBackgroundResource(R.drawable.back);
		btnLeft.setText(R.string.back);
		btnRight.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
		btnLeft.setVisibility(View.VISIBLE);
		tabView.setVisibility(View.VISIBLE);
		setTitle(R.string.add_stock);
		AnimationTools.inView(getView(addStockView));
		addStockView.onResume();
	}

	/**
	 * False for the four top-level page flags, true for the edit and add sub-modes.
	 */
	public boolean isCanBack() {
		if (viewCurFlag == FLAG_ZHIXUAN || viewCurFlag == FLAG_ZIXUAN
				|| viewCurFlag == FLAG_SETTING || viewCurFlag == FLAG_CAIJING)
			return false;
		return true;
	}

	/**
	 * Leaves edit or add mode by reselecting the zixuan page; on any other flag it does nothing.
	 */
	public void onBack() {
		if (viewCurFlag == FLAG_ZIXUAN_ADD || viewCurFlag == FLAG_ZIXUAN_EDIT)
			onCheckedChanged(btnZixuan, true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.btnZixuan:
				setTitle(R.string.zixuan);
				showZixuanView();
				zixuanView.updateData();
				if (viewCurFlag == FLAG_ZHIXUAN || viewCurFlag == FLAG_CAIJING
						|| viewCurFlag == FLAG_SETTING) {
					AnimationTools.inView(getView(zixuanView));
				} else
					AnimationTools.outView(getView(zixuanView));
				setTabButton(R.id.btnZixuan);
				viewCurFlag = FLAG_ZIXUAN;
				break;
			case R.id.btnZhixuan:
				showZhixuanView();
				setTitle(R.string.zhixuan);
				if (viewCurFlag == FLAG_ZHIXUAN || viewCurFlag == FLAG_ZIXUAN
						|| viewCurFlag == FLAG_CAIJING) {
					AnimationTools.inView(getView(zhixuanView));
				} else
					AnimationTools.outView(getView(zhixuanView));
				// Each time this page is chosen the sub-tab resets to renqi and a new load starts.
				zhixuanView.firstUpdateData();
				setTabButton(R.id.btnZhixuan);
				viewCurFlag = FLAG_ZHIXUAN;
				break;
			case R.id.btnCaijing:
				showZhixuanView();
				setTitle(R.string.caijing);
				if (viewCurFlag == FLAG_ZHIXUAN || viewCurFlag == FLAG_ZIXUAN
						|| viewCurFlag == FLAG_SETTING) {
					AnimationTools.inView(getView(caiJingView));
				} else
					AnimationTools.outView(getView(caiJingView));
				// The progress bar is shown at once here instead of waiting for the refresh
				// callback, overriding the refresh image that showZhixuanView just made visible.
				findViewById(R.id.imgRefresh).setVisibility(View.GONE);
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				setTabButton(R.id.btnCaijing);
				caiJingView.updateData();
				viewCurFlag = FLAG_CAIJING;
				break;
			case R.id.btnSetting:
				// The setting page hides both side areas of the title bar, leaving only the title.
				findViewById(R.id.leftView).setVisibility(View.GONE);
				findViewById(R.id.rightView).setVisibility(View.GONE);
				setTitle(R.string.setting);
				if (viewCurFlag == FLAG_ZHIXUAN || viewCurFlag == FLAG_ZIXUAN
						|| viewCurFlag == FLAG_CAIJING) {
					AnimationTools.inView(getView(settingView));
				} else
					AnimationTools.outView(getView(settingView));
				setTabButton(R.id.btnSetting);
				viewCurFlag = FLAG_SETTING;
				break;
			}

		}
	}

	/**
	 * Implemented in initMainView and handed to zixuanView so it can restore the title bar or open
	 * the add-stock page.
	 */
	public interface OnZixuanCallback {
		abstract void callBack();

		abstract void showAddStockView();
	}
}
