// Stand-in for AdMob's AdSize (not served by Maven Central): the banner size, 320x50.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	/**
	 * Package-private in this stub, while the public AdSize has a public (width, height)
	 * constructor for custom sizes.
	 */
	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
