/*
 * Desktop integration tests that run the real game once for the whole class, in an 800x480 LWJGL3
 * window on its own thread, and drive it between frames. Every read and write of game state goes
 * through run, which posts the work to the game thread and blocks until it is done, so a check
 * never sees half a frame. Clicks go straight to the game's touchDown and touchUp. A held touch
 * and held keys are answered by a proxy put in place of the game's input. Before each test the
 * preferences are cleared and the game returns to the menu.
 */
package com.pelviza.stickmansurvival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the real game in libGDX's desktop window (needs a display: xvfb-run). Clicks go through the game's own
 * touchDown/touchUp; a held touch and held keys through the Input that the game polls.
 */
public class StickmanSurvivalTest {
	/**
	 * Preferences go to a fresh folder that is deleted after the class, so saved levels and scores
	 * start empty and stay out of the default preferences directory.
	 */
	@ClassRule
	public static TemporaryFolder prefsDir = new TemporaryFolder();

	/**
	 * Every boolean the game passes to its ads callback, in order; the tests read the last one. It
	 * is written on the game thread and read on the test thread.
	 */
	static final List<Boolean> ads = new CopyOnWriteArrayList<>();
	static final Set<Integer> keysHeld = ConcurrentHashMap.newKeySet();
	/**
	 * {x, y} of the held touch in screen pixels, y from the top, or null when no finger is down.
	 */
	static volatile int[] touchHeld;
	static StickmanSurvival game;

	@BeforeClass
	public static void startGame() throws Exception {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(800, 480);
		// Opens no audio device, so the tests need no sound hardware.
		config.disableAudio(true);
		config.setPreferencesConfig(prefsDir.getRoot().getAbsolutePath(), Files.FileType.Absolute);
		StickmanSurvival started = new StickmanSurvival(ads::add);
		// The Lwjgl3Application constructor runs the game loop and returns only when the
		// application exits, so it gets its own daemon thread, which does not keep the JVM alive
		// after the tests.
		Thread loop = new Thread(() -> new Lwjgl3Application(started, config));
		loop.setDaemon(true);
		loop.start();
		// Waits up to 600 × 50 ms = 30 s for the application and the game's stage before anything
		// is posted to the game thread.
		for (int i = 0; i < 600 && (Gdx.app == null || started.stage == null); i++) Thread.sleep(50);
		// The input is swapped on the game thread, so no frame sees a half-installed input.
		run(() -> {
			Input real = started.input;
			started.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
					(proxy, method, args) -> {
						switch (method.getName()) {
						case "isKeyPressed": return keysHeld.contains(args[0]);
						// justTouched stays true in every frame of a hold, not only in the first.
						case "isTouched": case "justTouched": return touchHeld != null;
						// getX() and getX(pointer) share the name, so either form answers with the
						// held point; without a hold, the call goes on to the real input with its
						// own arguments.
						case "getX": return touchHeld != null ? touchHeld[0] : method.invoke(real, args);
						case "getY": return touchHeld != null ? touchHeld[1] : method.invoke(real, args);
						default: return method.invoke(real, args);
						}
					});
		});
		game = started;
	}

	@AfterClass
	public static void stopGame() {
		Gdx.app.exit();
	}

	/** Runs the action on the game's thread between two frames and waits for it. */
	static void run(Runnable action) {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			// An exception or failed assert inside the action, such as the pixel check in the
			// meteor test, comes back through done. It is rethrown on the test thread as an
			// AssertionError, as is a wait of over 30 s.
			try {
				action.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		try {
			done.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void frames(int count) {
		// Each empty run waits for the game thread's next pass over posted runnables, which libGDX
		// makes once per loop, so count runs take about count frames.
		for (int i = 0; i < count; i++) run(() -> { });
	}

	/** Checks the condition between frames, so that a frame's work is whole when it holds. */
	static void waitFor(java.util.function.BooleanSupplier condition) {
		boolean[] met = {false};
		// Up to 3000 checks, about one per frame. met is an array because the lambda cannot assign
		// a local.
		for (int i = 0; i < 3000 && !met[0]; i++) run(() -> met[0] = condition.getAsBoolean());
		assertTrue(met[0]);
	}

	/**
	 * Collects labels depth first through nested groups and never checks visibility, so hidden
	 * labels are listed too.
	 */
	static List<Label> labels(Group group, List<Label> found) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label) found.add((Label) actor);
			if (actor instanceof Group) labels((Group) actor, found);
		}
		return found;
	}

	static List<String> texts(StickmanSurvival shownBy) {
		List<String> texts = new ArrayList<>();
		labels(shownBy.stage.getRoot(), new ArrayList<>()).forEach(l -> texts.add(l.getText().toString()));
		return texts;
	}

	static List<String> texts() {
		List<List<String>> texts = new ArrayList<>();
		run(() -> texts.add(texts(game)));
		return texts.get(0);
	}

	/** Touches the stage at a point of the 800x480 screen, y from the top. */
	static void touch(int x, int y) {
		run(() -> {
			// Calls the game's InputProcessor methods directly with screen coordinates, bypassing
			// the polled input and its proxy.
			game.touchDown(x, y, 0, Input.Buttons.LEFT);
			game.touchUp(x, y, 0, Input.Buttons.LEFT);
		});
	}

	/** Clicks whatever lies under the first label with this text, as a finger on the word would. */
	static void click(String text) {
		Vector2 at = new Vector2();
		run(() -> {
			// findFirst().get() throws when no label has the text, and run turns that into a
			// failed test.
			Label label = labels(game.stage.getRoot(), new ArrayList<>()).stream()
					.filter(l -> l.getText().toString().equals(text)).findFirst().get();
			// The label's centre goes to stage and then to screen coordinates, y from the top, as
			// touch expects. at is written on the game thread and read after run returns.
			game.stage.stageToScreenCoordinates(
					label.localToStageCoordinates(at.set(label.getWidth() / 2, label.getHeight() / 2)));
		});
		touch((int) at.x, (int) at.y);
	}

	/** Holds a touch at a point of the screen, or lets go with null, between two frames. */
	static void hold(int... touch) {
		// hold() with no arguments passes an empty array, which releases the touch.
		run(() -> touchHeld = touch.length > 0 ? touch : null);
	}

	/** Starts the level as its tile does, with meteors and items out of the way until a test needs them. */
	static void play(int level) {
		run(() -> {
			game.level = level;
			game.status = "game";
			game.InitScreen();
			// Each meteor and item is pushed 100000 up, so none reaches the man or the ground
			// unless a test moves it back.
			for (GameObject meteor : game.masMeteor) meteor.y += 100000;
			for (GameObject item : game.masItem) item.y += 100000;
		});
		// The man settles into the ground, and a shield from before runs out.
		frames(40);
		waitFor(() -> !game.shield);
	}

	static void clickMenuButton() {
		// The HUD buttons are hit at fixed points near the top corners of the window: menu at the
		// top right, pause and sound at the top left.
		touch(776, 24);
	}

	static void clickPauseButton() {
		touch(24, 24);
	}

	static void clickSoundButton() {
		touch(68, 24);
	}

	@Before
	public void backToMenu() {
		run(() -> {
			keysHeld.clear();
			touchHeld = null;
			// The reload after clearing leaves only level 1 open, whatever an earlier test saved.
			game.prefs.clear();
			game.LoadInfo();
			// splash and paused are reset before ExitToMenu, so neither carries into the next
			// test.
			game.splash = false;
			game.paused = false;
			game.ExitToMenu();
		});
		// Cleared after run has returned, so the values that ExitToMenu passed to the callback do
		// not count.
		ads.clear();
	}

	@Test
	public void menuButtonsOpenTheirScreensAndTheMenuButtonReturns() {
		assertTrue(texts().containsAll(List.of("START", "SCORES", "HELP", "CREDITS")));
		String[][] screens = {{"START", "levels"}, {"SCORES", "scores"}, {"HELP", "help"}, {"CREDITS", "credits"}};
		for (String[] screen : screens) {
			click(screen[0]);
			assertEquals(screen[1], game.status);
			// Opening a screen from the menu hides the banner, and returning to the menu shows it
			// again.
			assertEquals(false, ads.get(ads.size() - 1));
			clickMenuButton();
			assertEquals("menu", game.status);
			assertEquals(true, ads.get(ads.size() - 1));
		}
	}

	@Test
	public void helpAndCreditsShowTheirTexts() {
		click("HELP");
		assertTrue(texts().containsAll(List.of("HELP", "Help the stickman to survive.", "Avoid falling meteorites.")));
		clickMenuButton();
		click("CREDITS");
		assertTrue(texts().containsAll(List.of("CREDITS", "Ivan Petrov (c) 2015")));
	}

	@Test
	public void lockedLevelsIgnoreTouchesAndAnOpenOneStarts() {
		click("START");
		List<String> grid = texts();
		assertTrue(grid.contains("1"));
		// After the reset only level 1 of the 50 levels is open, so 49 tiles show X.
		assertEquals(49, grid.stream().filter(t -> t.equals("X")).count());
		click("X");
		assertEquals("levels", game.status);
		// A leftover score, which starting a level must reset to 0.
		run(() -> game.score = 500);
		click("1");
		assertEquals("game", game.status);
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		List<String> hud = texts();
		assertTrue(hud.contains("Level: 1"));
		for (String shown : List.of("Hits: ", "Items: ", "Score: ")) {
			assertTrue(hud.stream().anyMatch(t -> t.startsWith(shown)));
		}
	}

	@Test
	public void aLevelIsWonWhenEveryMeteorIsGoneAndCloseGoesToTheNext() {
		play(1);
		int scoreBefore = game.score;
		run(() -> {
			// Puts every meteor wholly below the bottom of the screen, with y pointing up, so all
			// of them count as gone in one frame.
			for (GameObject meteor : game.masMeteor) meteor.y = -meteor.height - 1;
		});
		waitFor(() -> game.splash);
		int score = game.score;
		// Expects exactly 200 more points, written as 20 × 10.
		assertEquals(scoreBefore + 20 * 10, score);
		List<String> shown = texts();
		assertTrue(shown.containsAll(List.of("YOU ARE ALIVE!", "Score: " + score, "CLOSE")));
		// The game time: two digits each for hours, minutes and seconds, such as 00:01:07.
		assertTrue(shown.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d:\\d\\d")));
		assertEquals(true, ads.get(ads.size() - 1));
		click("CLOSE");
		assertEquals("game", game.status);
		assertEquals(2, game.level);
		assertEquals(false, ads.get(ads.size() - 1));
		// Winning level 1 saves level 2 as reached, so its tile opens in the grid.
		assertEquals(2, game.prefs.getInteger("level"));
		int rows = 0;
		// The score must appear in exactly one of the rows scores1 to scores10.
		for (int i = 1; i <= 10; i++) if (game.prefs.getInteger("scores" + i) == score) rows++;
		assertEquals(1, rows);
		clickMenuButton();
		click("START");
		assertTrue(texts().contains("2"));
	}

	@Test
	public void aLevelIsLostWhenAMeteorHitsTheManOrHeFallsOutAndCloseReplays() {
		play(3);
		Texture ground = game.tex;
		Pixmap groundPixels = game.pixmap;
		run(() -> {
			game.score = 500;
			GameObject meteor = game.masMeteor.get(0);
			// The meteor starts one unit above the man, so it hits him within the next frames.
			meteor.x = game.objMan.x;
			meteor.y = game.objMan.y + 1;
		});
		waitFor(() -> game.splash);
		assertTrue(texts().contains("YOU ARE DEAD!"));
		click("CLOSE");
		assertEquals("game", game.status);
		assertEquals(3, game.level);
		assertEquals(0, game.countMeteor);
		assertEquals(0, game.score);
		assertFalse(game.splash);
		// Replaying disposes the old ground pixmaps, and the old texture's handle is 0 once libGDX
		// has deleted it.
		assertTrue(groundPixels.isDisposed() && game.pixmap2.isDisposed());
		assertEquals(0, ground.getTextureObjectHandle());
		// He falls out in the frame that the last two meteors hit him and are gone.
		run(() -> {
			// The scores table starts empty, so the lost game's score can be seen landing in row 1
			// only.
			game.prefs.clear();
			game.LoadScores();
			game.score = 500;
			game.objMan.y = -game.objMan.height - 1;
			game.masMeteor.truncate(2);
			// The two meteors left are the last ones, so moving them below the screen completes
			// the level in the same frame that the man is out.
			game.countMeteor = game.numMeteor - 2;
			for (GameObject meteor : game.masMeteor) {
				meteor.x = game.objMan.x;
				meteor.y = -meteor.height - 1;
			}
		});
		waitFor(() -> game.splash);
		// The lose splash shows even though the level was completed, and the 500 is saved in row 1
		// only.
		assertEquals("lose", game.splashStatus);
		assertEquals(500, game.prefs.getInteger("scores1"));
		assertEquals(0, game.prefs.getInteger("scores2"));
	}

	@Test
	public void theManWalksTowardAHeldTouchButNotFromTheHudBand() {
		play(1);
		float start = game.objMan.x;
		// A point to the right of the man's start and below the HUD band.
		hold(700, 300);
		frames(30);
		assertTrue(game.objMan.x > start + 10);
		hold(10, 300);
		frames(60);
		assertTrue(game.objMan.x < start);
		hold();
		float x = game.objMan.x;
		// y = 20 lies in the HUD band at the top, where a held touch does not move the man. The
		// delta of 0 requires him to stay exactly where he is.
		hold(700, 20);
		frames(30);
		assertEquals(x, game.objMan.x, 0);
	}

	@Test
	public void theManStandsOnGroundAndFallsThroughAPit() {
		play(1);
		float standing = game.objMan.y;
		frames(30);
		assertEquals(standing, game.objMan.y, 2);
		// Opens a pit under the middle of the man's feet. The ground pixmap counts y from the top,
		// hence H minus his y.
		run(() -> game.AddPit(40, (int) (game.objMan.x + game.objMan.width / 2), (int) (game.H - game.objMan.y)));
		frames(30);
		assertTrue(game.objMan.y < standing - 20);
	}

	@Test
	public void meteorsFallSpinAndBlastAPitIntoTheGround() {
		play(1);
		// peek() returns the last meteor in the array.
		GameObject meteor = game.masMeteor.peek();
		run(() -> {
			meteor.x = 100;
			meteor.y = 300;
		});
		frames(2);
		assertTrue(meteor.y < 300);
		assertNotEquals(0, meteor.angle, 0);
		waitFor(() -> meteor.remove);
		assertEquals(1, game.countMeteor);
		assertEquals(1, game.masBlast.size);
		// The meteor's centre in pixmap coordinates, y from the top. getPixel gives RGBA8888, so &
		// 0xff is the alpha, and 0 means the ground there was blasted away.
		int x = (int) (meteor.x + meteor.width / 2);
		int y = (int) (game.H - (meteor.y + meteor.height / 2));
		run(() -> assertEquals(0, game.pixmap.getPixel(x, y) & 0xff));
	}

	@Test
	public void anItemCountsAndGivesATwoSecondShield() {
		play(1);
		run(() -> {
			GameObject item = game.masItem.get(0);
			// Placed on the man, so the very next frame picks it up.
			item.x = game.objMan.x;
			item.y = game.objMan.y;
		});
		frames(1);
		assertEquals(1, game.countItems);
		assertTrue(game.shield);
		assertTrue(game.actShield.isVisible());
		assertTrue(texts().contains("Items: 1/15"));
		long start = System.nanoTime();
		waitFor(() -> !game.shield);
		// The limit of 1.5 s leaves slack for the frames between the pickup and the first check.
		assertTrue(System.nanoTime() - start > 1_500_000_000L);
		assertFalse(game.actShield.isVisible());
	}

	@Test
	public void pauseStopsPlayUntilClickedAgain() {
		play(1);
		GameObject meteor = game.masMeteor.get(0);
		// At 400 the meteor is on screen and would keep falling if play ran.
		run(() -> meteor.y = 400);
		clickPauseButton();
		assertTrue(game.paused);
		float y = meteor.y;
		frames(10);
		assertEquals(y, meteor.y, 0);
		clickPauseButton();
		assertFalse(game.paused);
		frames(10);
		assertTrue(meteor.y < y);
	}

	@Test
	public void soundButtonTogglesSoundsButNotWhilePaused() {
		play(1);
		clickSoundButton();
		assertFalse(game.soundPlay);
		clickSoundButton();
		assertTrue(game.soundPlay);
		clickPauseButton();
		// Clicking sound while paused leaves soundPlay as it was.
		clickSoundButton();
		assertTrue(game.soundPlay);
	}

	@Test
	public void backKeyAndMenuButtonReturnToTheMenuButNotWhileTheSplashIsUp() {
		play(1);
		run(() -> game.keyDown(Input.Keys.BACK));
		assertEquals("menu", game.status);
		play(1);
		// Dropping the man below the screen loses the level and brings up the splash.
		run(() -> game.objMan.y = -game.objMan.height - 1);
		waitFor(() -> game.splash);
		run(() -> game.keyDown(Input.Keys.BACK));
		// Both the back key and the menu button are ignored while the splash is up.
		clickMenuButton();
		assertEquals("game", game.status);
		assertTrue(game.splash);
	}

	@Test
	public void theScoresTableKeepsTheTenBestAcrossARestart() {
		run(() -> {
			// Eleven scores from 1000 to 11000 are saved, with times 00:00:1 to 00:00:11. The
			// table keeps ten, so 1000 drops out.
			for (int score = 1000; score <= 11000; score += 1000) {
				game.score = score;
				game.GameTime = "00:00:" + score / 1000;
				game.SaveScores();
			}
		});
		// A second game over the same preferences stands for a restart. It is created on the game
		// thread, where GL calls work.
		StickmanSurvival restarted = new StickmanSurvival(ads::add);
		run(() -> {
			restarted.create();
			restarted.status = "scores";
			restarted.InitScreen();
			for (int i = 0; i < 10; i++) {
				GameObject row = restarted.masScores.get(i);
				assertEquals(11000 - 1000 * i, row.score);
				assertEquals("00:00:" + (11 - i), row.textTime);
			}
			List<String> shown = texts(restarted);
			// The seconds are not zero-padded, so row 10 shows 00:00:2.
			assertTrue(shown.containsAll(List.of("1.", "11000", "00:00:11", "10.", "2000", "00:00:2")));
			assertFalse(shown.contains("1000"));
			// Input goes back to the running game so that later tests' touches reach it, whatever
			// the second create installed.
			Gdx.input.setInputProcessor(game);
		});
	}

	@Test
	public void plusAndMinusKeysChangeTheLevelWithinOneToFifty() {
		play(49);
		// Held for three frames, the level stops at 50; from 2, MINUS stops at 1.
		run(() -> keysHeld.add(Input.Keys.PLUS));
		frames(3);
		assertEquals(50, game.level);
		run(() -> keysHeld.clear());
		play(2);
		run(() -> keysHeld.add(Input.Keys.MINUS));
		frames(3);
		assertEquals(1, game.level);
	}
}
