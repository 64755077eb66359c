// Stand-in for the Umeng feedback SDK's screen: a text box for the user's feedback.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText text = new EditText(this);
		text.setHint("请输入您的意见和建议");
		setContentView(text);
	}
}
