/*
 * Checks the launch path. The launcher opens the game start screen inside the GentUndercover
 * application, with the continue button gone while no preferences are saved. Start leads through
 * the before-you-begin screen to the route choice. A saved flag that a game was started before,
 * with its route, makes continue visible and lead straight to the tab bar. Native graphics mode
 * lets the start screen be written out as a screenshot.
 */
package com.zalvino.gentundercover.startscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalvino.gentundercover.GentUndercover;
import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.mainscreens.GentUndercoverTabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {

	/** The README's start command: the launcher through the Application class, with a screenshot. */
	@Test
	public void launcherShowsTheStartScreen() throws Exception {
		Activity start = Player.launch();
		assertTrue(start instanceof GentUndercoverGameStartActivity);
		assertTrue(RuntimeEnvironment.getApplication() instanceof GentUndercover);
		assertEquals(View.GONE, start.findViewById(R.id.startscreens_gent_undercover_game_start_activity_button_continue_container).getVisibility());
		// length() > 0 requires the screenshot file to exist and hold data.
		assertTrue(Player.screenshot(start, "start").length() > 0);
	}

	@Test
	public void startLeadsThroughBeforeYouBeginToTheRouteChoice() {
		Activity start = Player.launch();
		Player.tap(start, R.id.startscreens_gent_undercover_game_start_activity_button_start);
		Activity beforeYouBegin = Player.follow(start, GentUndercoverBeforeYouBeginActivity.class);
		Player.tap(beforeYouBegin, R.id.startscreens_gent_undercover_before_you_begin_activity_button);
		Player.follow(beforeYouBegin, GentUndercoverChooseGameActivity.class);
	}

	@Test
	public void aGameStartedBeforeCanBeContinued() {
		// Writes into the GentUndercover preferences file (mode 0, MODE_PRIVATE) before launch;
		// commit writes synchronously, so the start screen already sees game_started_before and
		// previous_route 1.
		RuntimeEnvironment.getApplication().getSharedPreferences("GentUndercover", 0).edit()
				.putBoolean("game_started_before", true).putInt("previous_route", 1).commit();
		Activity start = Player.launch();
		View continueContainer = start.findViewById(R.id.startscreens_gent_undercover_game_start_activity_button_continue_container);
		assertEquals(View.VISIBLE, continueContainer.getVisibility());
		Player.tap(start, R.id.startscreens_gent_undercover_game_start_activity_button_continue);
		assertEquals(GentUndercoverTabBarActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
