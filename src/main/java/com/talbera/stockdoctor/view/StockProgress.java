/*
 * Loading overlay built from the progress_dialog layout, with setters for its message and its
 * progress bar value.
 */
package com.talbera.stockdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbera.stockdoctor.R;

public class StockProgress extends LinearLayout {

	public StockProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StockProgress(Context context) {
		super(context);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches it, so taps do not pass through to views behind the
		// overlay.
		return true;
	}

	private void initView() {
		inflate(getContext(), R.layout.progress_dialog, this);
	}

	/**
	 * Children are looked up on every call rather than cached; both exist once the constructor's
	 * inflate has run.
	 */
	public void setContent(int resId) {
		TextView textView = (TextView) findViewById(R.id.txtLoad);
		textView.setText(resId);
	}

	public void setContent(String value) {
		TextView textView = (TextView) findViewById(R.id.txtLoad);
		textView.setText(value);
	}

	public void setProgress(int progress) {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(progress);
	}

	public int getProgress() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		return progressBar.getProgress();
	}
}
