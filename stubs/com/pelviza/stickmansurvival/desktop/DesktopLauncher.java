// Stand-in for the phone's screen: runs the real game in libGDX's desktop (LWJGL3) window, 800x480, with an ads
// handler that only logs what the game asks of the banner, since there is no banner on the desktop.
package com.pelviza.stickmansurvival.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pelviza.stickmansurvival.StickmanSurvival;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Stickman Survival");
		config.setWindowedMode(800, 480);
		config.setResizable(false);
		new Lwjgl3Application(new StickmanSurvival(show -> Gdx.app.log("Ads", "showAds(" + show + ")")), config);
	}
}
