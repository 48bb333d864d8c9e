/*
 * Robolectric tests of the running game screen, a tab bar whose map tab follows positions given
 * through Phone, driven by Player helpers and by reading and changing GentUndercoverDataController
 * directly. They cover the tutorial before the clock starts, the map's zoom, centring and
 * point-of-interest tooltip, arriving at a location and saving its answer, the hackers' clue
 * order, pausing through the third tab, the code screen after the last location, time running out,
 * and rebuilding a game after the controller's static instance is cleared.
 */
package com.zalvino.gentundercover.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.Phone;
import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverPoi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/**
	 * Puts the phone the given metres due south of the location, at about 111000 m per degree of
	 * latitude, so 150 m becomes 0.00135 degrees; the longitude is the location's own and the
	 * accuracy is 10 m.
	 */
	static void walkTo(GentUndercoverLocation location, double metresSouth) {
		Phone.fix(location.getCoordinateLat() - metresSouth / 111000.0, location.getCoordinateLng(), 10);
	}

	@Test
	public void aNewGameShowsTheTutorialAndStartsAfterIt() {
		GentUndercoverTabBarActivity tabBar = Player.playToGame(1);
		GentUndercoverMapActivity map = Player.mapTab(tabBar);
		View tutorial = map.findViewById(R.id.mainscreens_gent_undercover_map_activity_tutorial_container);
		TextView text = map.findViewById(R.id.popup_tutorial_text);
		// Tab 1, the clues tab, stays disabled until the tutorial is done.
		assertFalse(tabBar.getTabWidget().getChildAt(1).isEnabled());
		// the tutorial's spacer keeps its 3:1 through a narrow measure
		View spacer = map.findViewById(R.id.popup_tutorial_spacer);
		// The height spec 0 is UNSPECIFIED with size 0; measuring at a width of 300 right after a
		// width of 2 must still give 300 / 3 = 100.
		spacer.measure(View.MeasureSpec.makeMeasureSpec(2, View.MeasureSpec.EXACTLY), 0);
		spacer.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		assertEquals(100, spacer.getMeasuredHeight());
		// Four taps of OK go through the tutorial; at every step the text is non-empty and the
		// third tab stays disabled.
		for (int step = 0; step < 4; step++) {
			assertEquals(View.VISIBLE, tutorial.getVisibility());
			assertTrue(text.getText().length() > 0);
			assertFalse(tabBar.getTabWidget().getChildAt(2).isEnabled());
			Player.tap(map, R.id.popup_tutorial_button_ok);
		}
		assertEquals(View.GONE, tutorial.getVisibility());
		assertTrue(tabBar.getTabWidget().getChildAt(1).isEnabled());
		GentUndercoverDataController game = Player.game();
		assertNotNull(game.getCountDownTimer());
		// 5400 seconds is 90 minutes; the 2 second tolerance allows for time the clock has already
		// run.
		assertEquals(5400.0, game.getCountDownTimer().getRemainingSeconds(), 2.0);
	}

	@Test
	public void theMapFollowsThePlayer() throws Exception {
		GentUndercoverTabBarActivity tabBar = Player.playing(1);
		GentUndercoverMapActivity map = Player.mapTab(tabBar);
		GentUndercoverDataController game = Player.game();
		GentUndercoverLocation next = game.getNextLocation();
		View searching = map.findViewById(R.id.mainscreens_gent_undercover_map_activity_searching_for_accurate_position_container);

		MapView mapView = Player.mapIn(map, R.id.mainscreens_gent_undercover_map_activity_map_view_container);
		// A position 150 m south with 10 m accuracy is enough to hide the searching notice.
		walkTo(next, 150);
		assertEquals(View.GONE, searching.getVisibility());
		// a point of interest that is open from the start
		GentUndercoverPoi poi = game.getPois().get(0);
		android.graphics.Point point = Player.onScreen(mapView, new GeoPoint(poi.getCoordinateLat(), poi.getCoordinateLng()));
		// The touch lands 10 pixels above the point's projected screen position and must open the
		// tooltip with that point of interest's name.
		Player.touch(tabBar, point.x, point.y - 10);
		assertEquals(poi.getPoiName(), Player.dialogText(R.id.popup_poi_tooltip_title));

		// The zoom follows the distance: two below the maximum at 150 m and one below at 80 m.
		assertEquals(game.getSettings().getMapMaxZoomLevel() - 2, game.getMapGameZoomLevel());
		walkTo(next, 80);
		assertEquals(game.getSettings().getMapMaxZoomLevel() - 1, game.getMapGameZoomLevel());
		// a coarse network fix half a second later does not replace the satellite fix
		Location satellite = game.getLocationManager().getCurrentLocation();
		Location coarse = new Location(LocationManager.NETWORK_PROVIDER);
		coarse.setLatitude(next.getCoordinateLat() + 0.01);
		coarse.setLongitude(next.getCoordinateLng());
		coarse.setAccuracy(1500);
		coarse.setTime(satellite.getTime() + 500);
		Phone.fix(coarse);
		assertSame(satellite, game.getLocationManager().getCurrentLocation());

		assertEquals(game.getMapGameZoomLevel(), mapView.getZoomLevel());
		// Moving the map 0.003 degrees north and tapping centre must bring it back to the last
		// satellite position, 80 m south of the location, within 0.0002 degrees.
		mapView.getController().setCenter(new GeoPoint(next.getCoordinateLat() + 0.003, next.getCoordinateLng()));
		Player.tap(map, R.id.mainscreens_gent_undercover_map_activity_button_center);
		Player.screenshotWhenDrawn(tabBar, "map_tab");
		assertEquals(next.getCoordinateLat() - 80 / 111000.0, mapView.getMapCenter().getLatitudeE6() / 1E6, 0.0002);

		TextView timer = map.findViewById(R.id.mainscreens_progressbar_timer_label);
		// With well over an hour of the 5400 seconds left, the label must start with "1:"; the
		// label text doubles as the failure message.
		assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("1:"));

	}

	@Test
	public void arrivingOpensTheToolAndItsAnswerIsSaved() {
		GentUndercoverTabBarActivity tabBar = Player.playing(1);
		GentUndercoverDataController game = Player.game();
		GentUndercoverLocation first = game.getNextLocation();
		// Ten metres south counts as arriving: the phone vibrates and the dialog offering the tool
		// appears.
		walkTo(first, 10);

		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals("Begin snel aan de eerste missie!", Player.dialogText(R.id.popup_open_tool_next_location_text));
		Player.tapInDialog(R.id.popup_open_tool_next_location_button_yes);
		Activity intro = Player.follow(tabBar, GentUndercoverToolIntroActivity.class);
		Player.tap(intro, R.id.mainscreens_gent_undercover_tool_intro_activity_button_open_tool);
		Activity question = Player.follow(intro, com.zalvino.gentundercover.questiontool.QuestionToolActivity.class);
		Player.answer(question, "3");

		// Results are passed back by hand, first from the question to the intro and then from the
		// intro to the tab bar, after which location 0 counts as visited and its clue holds the
		// answer.
		Player.returnResult(question, intro);
		Player.returnResult(intro, tabBar);
		assertEquals(0, game.getLastVisitedLocationId());
		assertEquals("3", game.getClueForLocation(first).getValue());
		assertFalse(Player.dialogText(R.id.popup_clue_saved_text).isEmpty());

		// the clues tab shows the answer
		tabBar.getTabHost().setCurrentTab(1);
		Player.idle();
		Activity clues = tabBar.getLocalActivityManager().getCurrentActivity();
		assertEquals("3", ((TextView) clues.findViewById(R.id.mainscreens_gent_undercover_clues_clue_1_text)).getText().toString());
	}

	@Test
	public void theCluesOfTheHackersStandInTheirOrder() {
		GentUndercoverTabBarActivity tabBar = Player.playing(2);
		GentUndercoverDataController game = Player.game();
		// Each clue id gets its own value, so the slot that shows it identifies it.
		for (int id = 0; id < 5; id++) {
			game.getClues().get(id).setValue("ANTWOORD" + id);
		}
		tabBar.getTabHost().setCurrentTab(1);
		Player.idle();
		Activity clues = tabBar.getLocalActivityManager().getCurrentActivity();
		int[] slots = { R.id.mainscreens_gent_undercover_clues_clue_1_text, R.id.mainscreens_gent_undercover_clues_clue_2_text,
				R.id.mainscreens_gent_undercover_clues_clue_3_text, R.id.mainscreens_gent_undercover_clues_clue_4_text,
				R.id.mainscreens_gent_undercover_clues_clue_5_text };
		// The hackers' clues fill the five slots in the order of ids 0, 1, 3, 4, 2 rather than by
		// id.
		int[] clueInSlot = { 0, 1, 3, 4, 2 };
		for (int slot = 0; slot < 5; slot++) {
			assertEquals("ANTWOORD" + clueInSlot[slot], ((TextView) clues.findViewById(slots[slot])).getText().toString());
		}
	}

	@Test
	public void pauseStoresTheTimeAndPlayResumesOnTheMap() throws Exception {
		GentUndercoverTabBarActivity tabBar = Player.playing(1);
		GentUndercoverDataController game = Player.game();
		// Waits until the clock has ticked below 5400, so the paused value differs from the
		// starting one.
		Player.waitFor(() -> game.getCountDownTimer().getRemainingSeconds() < 5400);
		// Opening the third tab pauses the game and stores the remaining seconds in the settings;
		// 1.5 s of real time later the clock must not have moved.
		tabBar.getTabHost().setCurrentTab(2);
		Player.idle();
		assertTrue(game.isPaused());
		double paused = game.getCountDownTimer().getRemainingSeconds();
		assertTrue(paused < 5400);
		assertEquals(paused, game.getSettings().getRemainingSeconds(), 0.01);
		Thread.sleep(1500);
		assertEquals(paused, game.getCountDownTimer().getRemainingSeconds(), 0.01);

		// Play resumes the clock and returns to the map tab at index 0.
		Player.tapInDialog(R.id.popup_pause_game_button_play);
		assertFalse(game.isPaused());
		assertEquals(0, tabBar.getTabHost().getCurrentTab());
		Player.waitFor(() -> game.getCountDownTimer().getRemainingSeconds() < paused);
		// what was stored is what a new controller reads
		GentUndercoverDataController.initDataController(2, false);
		assertEquals(paused, GentUndercoverDataController.initDataController(1, false).getSettings().getRemainingSeconds(), 0.01);
	}

	@Test
	public void theLastLocationOpensTheCodeScreen() {
		GentUndercoverTabBarActivity tabBar = Player.playing(1);
		GentUndercoverDataController game = Player.game();
		// Stops with two locations still unvisited, e.g. at last visited id 3 of 5; the first
		// nextStarted call takes whatever those visits started, so the assertion below sees only
		// what the final visit opens.
		while (game.getLastVisitedLocationId() + 2 < game.getTotalNumberOfLocations()) {
			game.setNextLocationVisited();
		}
		Player.nextStarted(tabBar);
		game.setNextLocationVisited();
		assertEquals(com.zalvino.gentundercover.endscreens.GentUndercoverEnterCodeActivity.class.getName(), Player.nextStarted(tabBar));
		// back from the code screen, the game can still be paused and played
		tabBar.getTabHost().setCurrentTab(2);
		Player.idle();
		Player.tapInDialog(R.id.popup_pause_game_button_play);
		assertFalse(game.isPaused());
	}

	@Test
	public void whenTheTimeRunsOutTheTimeUpScreenOpens() throws Exception {
		GentUndercoverTabBarActivity tabBar = Player.playToGame(2);
		// With one second left before the tutorial ends, the clock runs out almost as soon as it
		// starts.
		Player.game().getSettings().setRemainingSeconds(1);
		Player.finishTutorial(tabBar);
		Player.waitFor(() -> shadowOf((Activity) tabBar).peekNextStartedActivity() != null);
		assertEquals(com.zalvino.gentundercover.endscreens.GentUndercoverTimeUpActivity.class.getName(), Player.nextStarted(tabBar));
	}

	@Test
	public void withoutAStoredRouteTheGameScreenSendsBackToTheStart() throws Exception {
		// The controller's private static instance is cleared through reflection, leaving no
		// controller in memory; the tab bar then shows an Error dialog whose OK leads to the start
		// screen.
		Field instance = GentUndercoverDataController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Activity tabBar = Player.start(new Intent(RuntimeEnvironment.getApplication(), GentUndercoverTabBarActivity.class));
		assertEquals("Error", Player.dialogText(R.id.popup_wrong_code_title));
		Player.tapInDialog(R.id.popup_wrong_code_button_ok);
		assertEquals(com.zalvino.gentundercover.startscreens.GentUndercoverGameStartActivity.class.getName(), Player.nextStarted(tabBar));
	}

	@Test
	public void aGameContinuesAfterTheAppWasGone() throws Exception {
		Player.playing(2);
		Player.game().getClues().get(0).setValue("KRAANLEI");
		// updateClue is called after setValue, and the value must read back as KRAANLEI once the
		// game is rebuilt without the old controller.
		Player.game().updateClue(Player.game().getClues().get(0));

		// the app's process is gone: no controller in memory
		Field instance = GentUndercoverDataController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// the tool's intro, brought back alone, closes to the game screen that rebuilds the game
		assertTrue(Player.start(new Intent(RuntimeEnvironment.getApplication(), GentUndercoverToolIntroActivity.class)).isFinishing());

		// Continue on the start screen must rebuild route 2 with its stored clue, no tutorial, the
		// clues tab enabled and a countdown timer present.
		Activity start = Player.launch();
		Player.tap(start, R.id.startscreens_gent_undercover_game_start_activity_button_continue);
		GentUndercoverTabBarActivity tabBar = Player.follow(start, GentUndercoverTabBarActivity.class);
		GentUndercoverDataController game = Player.game();
		assertEquals(2, game.getRoute());
		assertEquals("KRAANLEI", game.getClues().get(0).getValue());
		assertFalse(game.isShowTutorial());
		assertTrue(tabBar.getTabWidget().getChildAt(1).isEnabled());
		assertNotNull(game.getCountDownTimer());
	}
}
