/*
 * Shared string tables for chart kinds and stock-pick lists, plus a helper that prepares a Umeng
 * share controller.
 */
package com.talbera.stockdoctor.data;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class Constants {

	/**
	 * K线图种类：分时、日K、周K、月K
	 */
	public static final String[] KMAP_TYPE = { "min", "daily", "weekly", "monthly" };

	/**
	 * 智能选股的四个榜单：人气、活跃、潜力、风险
	 */
	public static final String[] ZHI_ARR = { "renqi", "huoyue", "qianli", "fengxian" };

	public static class ShareUtils {

		/**
		 * 友盟分享控制器，带分享图片和链接
		 */
		public static UMSocialService getUmengController(Activity activity, UMImage image, String url) {
			// Looks up the controller by a fixed descriptor, then sets the image and the web link
			// that each share will carry.
			UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
			controller.setShareMedia(image);
			controller.setAppWebSite(url);
			return controller;
		}
	}
}
