/*
 * Hosts the TabView and forwards resume and back events to it, so the tabs handle back themselves
 * until TabView reports that it cannot go back.
 */
package com.talbera.stockdoctor;

import android.os.Bundle;
import android.view.Window;

import com.talbera.stockdoctor.view.TabView;

/**
 * 主页面：承载TabView
 */
public class MainActivity extends BaseActivity {

	private TabView tabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		tabView = (TabView) findViewById(R.id.tab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tabView.onResume();
	}

	@Override
	public void onBackPressed() {
		// When the tabs have nothing to go back to, the activity closes normally.
		if (tabView.isCanBack()) {
			tabView.onBack();
		} else {
			super.onBackPressed();
		}
	}
}
