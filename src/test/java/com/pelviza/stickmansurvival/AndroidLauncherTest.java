/*
 * Robolectric tests that take the real AndroidLauncher through its launch, then check its window,
 * its view tree, its banner and interstitial, and the view intents it starts. Work that the
 * activity or the stub ads post to the main looper runs only when a test idles that looper, so
 * tests idle after a call before reading the result. A fresh activity is built before every test.
 * layout and adMob are read directly; the private inter is read through reflection.
 */
package com.pelviza.stickmansurvival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the real AndroidLauncher as the phone would; this is how the activity is started here. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	private AndroidLauncher activity;

	@Before
	public void start() {
		// setup() takes the activity through create, start, resume and visible, as a launch would.
		activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		// Runs the ad loads queued during onCreate, so inter is already loaded when a test begins.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsFullScreenWithTheGameViewAndTheBannerAtTheBottom() {
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.layout, content.getChildAt(0));
		assertTrue(activity.layout.getChildAt(0) instanceof GLSurfaceView);
		assertSame(activity.layout, activity.adMob.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.adMob.getLayoutParams();
		// getRules() is indexed by verb, and a set boolean rule holds RelativeLayout.TRUE.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	@Test
	public void showAdsHidesAndShowsTheBanner() {
		activity.showAds(false);
		idle();
		assertEquals(View.GONE, activity.adMob.getVisibility());
		activity.showAds(true);
		idle();
		assertEquals(View.VISIBLE, activity.adMob.getVisibility());
	}

	@Test
	public void showInterShowsTheLoadedInterstitialAndLoadsTheNext() throws Exception {
		// inter is private, so it is read through reflection.
		Field field = AndroidLauncher.class.getDeclaredField("inter");
		field.setAccessible(true);
		InterstitialAd inter = (InterstitialAd) field.get(activity);
		assertTrue(inter.isLoaded());
		activity.showInter();
		// Runs exactly one queued task: the show has already cleared loaded, while the loadAd task
		// queued behind it has not yet set it again.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(inter.isLoaded());
		idle();
		assertTrue(inter.isLoaded());
	}

	@Test
	public void openUrlAndOpenLinkStartViewIntents() {
		activity.openURL("https://example.org/stickman");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.org/stickman"), intent.getData());
		// OpenLink takes no address, so only the id query parameter of its target is checked.
		activity.OpenLink();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("com.pelviza.mergecars", intent.getData().getQueryParameter("id"));
	}
}
