// Stand-in for the Tencent ad SDK (an ad service): the interstitial ad's listener.
package com.qq.e.ads;

public interface InterstitialAdListener {
	void onAdReceive();

	void onBack();
}
