/*
 * Checks that choosing route 1 or route 2 fills the current data controller with that route's
 * locations, first tool, clues, points of interest, settings and a non-empty map file. It also
 * checks that choosing a route again wipes progress that a plain initDataController call still
 * reads back. Every test goes through the static chooseRoute helper, so each sees whatever global
 * controller the last choice left current.
 */
package com.zalvino.gentundercover.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.zalvino.gentundercover.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RouteChoiceTest {

	/**
	 * Picks the route through Player and then reads back the current controller rather than
	 * building one, so the asserts see the instance that call left in place.
	 */
	static GentUndercoverDataController chooseRoute(int route) throws Exception {
		Player.chooseRoute(route);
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
		// -1 is the value expected while no location has been visited; a fresh choice of the route
		// must bring it back.
		assertEquals(-1, controller.getLastVisitedLocationId());
		// File.length gives 0 for a file that does not exist, so this fails both when the map file
		// is missing and when it is empty.
		assertTrue(new File(controller.getMapFileURI()).length() > 0);
	}

	@Test
	public void routeTwoLoadsTheHackers() throws Exception {
		GentUndercoverDataController controller = chooseRoute(2);
		assertEquals(2, controller.getRoute());
		assertEquals("Sint-Michielsbrug", controller.getFirstLocation().getLocationName());
		assertEquals(GentUndercoverTool.TOOL_TYPE_HACKING, controller.getFirstLocation().getNextTool().getToolType());
		assertEquals("ARTonymous", controller.getFirstLocation().getNextTool().getToolData().get("password"));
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
		// A route 1 controller is built here after a route 2 one, and it must report id 0 as last
		// visited and "3" as the first clue, the progress written through updateLocation and
		// updateClue.
		reloaded = GentUndercoverDataController.initDataController(1, false);
		assertEquals(0, reloaded.getLastVisitedLocationId());
		assertEquals("3", reloaded.getClues().get(0).getValue());

		// Unlike initDataController(1, false), choosing route 1 again must reset the route: the
		// first location unvisited, last visited id -1 and the first clue value null.
		controller = chooseRoute(1);
		assertFalse(controller.getFirstLocation().isVisited());
		assertEquals(-1, controller.getLastVisitedLocationId());
		assertNull(controller.getClues().get(0).getValue());
	}
}
