// Stand-in for the Umeng share SDK's configuration: no platform signs in here.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
