/*
 * Plays to location index 2 of route 2 through Player and Phone, opens its anagram tool, and
 * checks that shaking the phone solves the word step by step and that the answer is saved.
 */
package com.zalvino.gentundercover.anagramtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalvino.gentundercover.Phone;
import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnagramToolTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/**
	 * Counts the positions whose current tile ID matches the ID expected there.
	 */
	static int tilesInPlace(AnagramToolView view) {
		int correct = 0;
		for (int i = 0; i < view.elementCurrentLocationList.size(); i++) {
			if (view.elementCurrentLocationList.get(i).getID().equals(view.elementCorrectLocationList.get(i))) {
				correct++;
			}
		}
		return correct;
	}

	@Test
	public void eachShakeBringsTheTilesCloserUntilTheWordStands() {
		Phone.sensors();
		Activity anagram = Player.openTool(Player.arriveAt(2, 2), AnagramToolActivity.class);
		AnagramToolView view = anagram.findViewById(R.id.anagramtool_anagram_tool_view);
		assertEquals("L", view.elementCurrentLocationList.get(0).getID());
		assertEquals("no error shown", 0, ShadowToast.shownToastCount());
		int inPlace = tilesInPlace(view);
		for (int shake = 0; shake < 6 && !view.anagramComplete; shake++) {
			// Phone advances its clock one second per sensor event, so consecutive shakes are more
			// than the half-second gap apart.
			Phone.shake();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Player.draw(anagram);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Each shake must put at least one more tile in place; with six tiles, six shakes are
			// always enough.
			assertTrue(tilesInPlace(view) > inPlace);
			inPlace = tilesInPlace(view);
		}
		assertTrue(view.anagramComplete);
		assertEquals(6, inPlace);

		Player.answer(anagram, "UITLEG");
		assertEquals("UITLEG", Player.game().getClues().get(1).getValue());
	}
}
