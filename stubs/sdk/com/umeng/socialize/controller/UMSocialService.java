// Stand-in for the Umeng share SDK's controller: sharing goes through Android's share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String shareContent;
	private String appWebSite;
	private UMImage shareMedia;
	private SocializeConfig config = new SocializeConfig();

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMImage shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void setAppWebSite(String appWebSite) {
		this.appWebSite = appWebSite;
	}

	/** Shares the content, or the app's link while there is none. */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent != null ? shareContent : appWebSite);
		activity.startActivity(Intent.createChooser(send, null));
	}

	public SocializeConfig getConfig() {
		return config;
	}
}
