// Stand-in for the Umeng feedback SDK (not served by any registry): opens a plain feedback screen.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, ConversationActivity.class));
	}
}
