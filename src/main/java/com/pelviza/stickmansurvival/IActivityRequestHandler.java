/*
 * Lets game code ask its platform host to show or hide the banner ad.
 */
package com.pelviza.stickmansurvival;

public interface IActivityRequestHandler {
		
	public void showAds(boolean show);
}
