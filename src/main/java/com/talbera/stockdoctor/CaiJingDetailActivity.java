/*
 * Shows one daily finance item passed in the "model" extra as a serialized CaiJingInfo, filling
 * its title, time and content, with a back button that behaves like the system back key.
 */
package com.talbera.stockdoctor;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talbera.stockdoctor.data.CaiJingInfo;

/**
 * 财经日报详情
 */
public class CaiJingDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.caijing_detail_layout);
		CaiJingInfo info = (CaiJingInfo) getIntent().getSerializableExtra("model");
		((TextView) findViewById(R.id.tvTitle)).setText(info.title);
		((TextView) findViewById(R.id.txtLastTime)).setText(info.time);
		((TextView) findViewById(R.id.tvContent)).setText(info.content);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}
}
