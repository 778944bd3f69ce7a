// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): the Play Services ads
// library is not served to this build, so only the members the app calls are here.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
