// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): the Play Services
// ads library is not served to this build. It never fills: loadAd reports NO_FILL, isLoaded() stays
// false, so show() is never reached with an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		// Synchronous here; the library calls back later.
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
