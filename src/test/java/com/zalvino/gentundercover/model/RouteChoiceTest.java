package com.zalvino.gentundercover.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.startscreens.GentUndercoverBeforeYouBeginActivity;
import com.zalvino.gentundercover.startscreens.GentUndercoverChooseGameActivity;
import com.zalvino.gentundercover.startscreens.GentUndercoverChooseGameMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RouteChoiceTest {

	/** From the launcher to the route choice, then a tap on the route's button. */
	static GentUndercoverDataController chooseRoute(int route) throws Exception {
		Activity start = Player.launch();
		Player.tap(start, R.id.startscreens_gent_undercover_game_start_activity_button_start);
		Activity beforeYouBegin = Player.follow(start, GentUndercoverBeforeYouBeginActivity.class);
		Player.tap(beforeYouBegin, R.id.startscreens_gent_undercover_before_you_begin_activity_button);
		Activity choose = Player.follow(beforeYouBegin, GentUndercoverChooseGameActivity.class);
		Player.tap(choose, route == 1 ? R.id.startscreens_gent_undercover_choose_game_activity_button_route1
				: R.id.startscreens_gent_undercover_choose_game_activity_button_route2);
		Player.follow(choose, GentUndercoverChooseGameMapActivity.class);
		return GentUndercoverDataController.getCurrentDataController();
	}

	@Test
	public void routeOneLoadsTheJakhals() throws Exception {
		GentUndercoverDataController controller = chooseRoute(1);
		assertEquals(1, controller.getRoute());
		assertEquals(6, controller.getTotalNumberOfLocations());
		assertEquals("Gravensteen", controller.getFirstLocation().getLocationName());
		assertEquals(GentUndercoverTool.TOOL_TYPE_QUESTION, controller.getFirstLocation().getNextTool().getToolType());
		assertEquals(5, controller.getClues().size());
		assertEquals(6, controller.getPois().size());
		GentUndercoverSettings settings = controller.getSettings();
		assertEquals("37859", settings.getCorrectAnswer());
		assertEquals(1, settings.getAnswerValueType());
		assertEquals(5400.0, settings.getRemainingSeconds(), 0.0);
		assertEquals(-1, controller.getLastVisitedLocationId());
		assertTrue(new File(controller.getMapFileURI()).length() > 0);
	}

	@Test
	public void routeTwoLoadsTheHackers() throws Exception {
		GentUndercoverDataController controller = chooseRoute(2);
		assertEquals(2, controller.getRoute());
		assertEquals("Sint-Michielsbrug", controller.getFirstLocation().getLocationName());
		assertEquals(GentUndercoverTool.TOOL_TYPE_HACKING, controller.getFirstLocation().getNextTool().getToolType());
		assertEquals("ART onymous", controller.getFirstLocation().getNextTool().getToolData().get("password"));
		assertEquals("KUNST", controller.getSettings().getCorrectAnswer());
		assertEquals(0, controller.getSettings().getAnswerValueType());
		assertEquals("KRAANLEI", controller.getClues().get(0).getCorrectValue());
		assertTrue(new File(controller.getMapFileURI()).length() > 0);
	}

	@Test
	public void choosingARouteAgainStartsItAfresh() throws Exception {
		GentUndercoverDataController controller = chooseRoute(1);
		GentUndercoverLocation first = controller.getFirstLocation();
		first.setVisited(true);
		controller.updateLocation(first);
		GentUndercoverClue clue = controller.getClueForLocation(first);
		clue.setValue("3");
		controller.updateClue(clue);

		// The stored progress is what a restart reads back.
		GentUndercoverDataController reloaded = GentUndercoverDataController.initDataController(2, false);
		reloaded = GentUndercoverDataController.initDataController(1, false);
		assertEquals(0, reloaded.getLastVisitedLocationId());
		assertEquals("3", reloaded.getClues().get(0).getValue());

		controller = chooseRoute(1);
		assertFalse(controller.getFirstLocation().isVisited());
		assertEquals(-1, controller.getLastVisitedLocationId());
		assertNull(controller.getClues().get(0).getValue());
	}
}
