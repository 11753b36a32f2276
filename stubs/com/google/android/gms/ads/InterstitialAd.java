// Stand-in for AdMob's full-screen interstitial (not served by Maven Central): shows nothing. loadAd reports it
// loaded later on the main looper, and show() uses the loaded ad up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignores the request and always ends up loaded, where the real interstitial fetches an ad and
	 * can fail.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> loaded = true);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only clears the flag. No full-screen ad opens, unlike the real show.
	 */
	public void show() {
		loaded = false;
	}
}
