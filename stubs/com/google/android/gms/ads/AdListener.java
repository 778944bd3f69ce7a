// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): the Play Services ads
// library is not served to this build, so only the members the app calls are here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
