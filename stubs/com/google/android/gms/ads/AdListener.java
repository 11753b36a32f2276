// Stand-in for AdMob's AdListener (not served by Maven Central): the callbacks that AndroidLauncher overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
