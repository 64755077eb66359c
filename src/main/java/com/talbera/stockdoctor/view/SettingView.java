/*
 * Settings tab that inflates its layout, sends both button clicks to onClick, and initialises the
 * GdtAppwall library when the view is built.
 */
package com.talbera.stockdoctor.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talbera.stockdoctor.QuestionActivity;
import com.talbera.stockdoctor.R;
import com.qq.e.appwall.GdtAppwall;
import com.umeng.fb.FeedbackAgent;

public class SettingView extends LinearLayout implements View.OnClickListener {
	public SettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SettingView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.tab_setting, this);
		findViewById(R.id.btnFk).setOnClickListener(this);
		findViewById(R.id.btnQuestion).setOnClickListener(this);

		GdtAppwall.init(getContext(), "YOUR_APP_ID","YOUR_POS_ID");
	}

	@Override
	public void onClick(View v) {
		// Opens QuestionActivity for the question button and the feedback library's screen for the
		// other. Any other id falls through and does nothing.
		if (null != v) {
			switch (v.getId()) {
			case R.id.btnQuestion:
				getContext().startActivity(
						new Intent(getContext(), QuestionActivity.class));
				break;
			case R.id.btnFk:
				FeedbackAgent fa = new FeedbackAgent(getContext());
				fa.startFeedbackActivity();
				break;
			}
		}
	}
}
