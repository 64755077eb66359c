// Stand-in for the Umeng share SDK's single-sign-on handler (no SSO here).
package com.umeng.socialize.controller;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
