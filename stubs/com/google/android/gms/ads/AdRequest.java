// Stand-in for AdMob's AdRequest (not served by Maven Central): a request with nothing in it, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
