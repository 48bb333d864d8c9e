/*
 * Plays the wire-tap tool at route 1, location 2. Tapping play switches the button icon to stop
 * and back, and the end of the can't-find timer brings up a button whose popup gives the hint.
 * Answering "7" then finishes the tool with RESULT_OK and stores "7" as the second clue.
 */
package com.zalvino.gentundercover.wiretaptool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireTapToolTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/**
	 * Reads, through the Robolectric shadow, the drawable resource id the button's image was
	 * created from, so icons are compared by id rather than by pixels.
	 */
	static int icon(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theRecordingPlaysAndStopsTheHintHelpsAndTheAnswerIsSaved() {
		WireTapToolActivity wiretap = Player.openTool(Player.arriveAt(1, 2), WireTapToolActivity.class);
		ImageButton play = wiretap.findViewById(R.id.wiretaptool_wire_tap_tool_activity_button_play);
		// Icon ids are looked up by name at run time; a name that is not defined gives 0, which no
		// icon would match.
		int playIcon = wiretap.getResources().getIdentifier("wiretap_button_play", "drawable", wiretap.getPackageName());
		int stopIcon = wiretap.getResources().getIdentifier("wiretap_button_stop", "drawable", wiretap.getPackageName());
		Player.tap(wiretap, R.id.wiretaptool_wire_tap_tool_activity_button_play);
		assertEquals(stopIcon, icon(play));
		Player.tap(wiretap, R.id.wiretaptool_wire_tap_tool_activity_button_play);
		assertEquals(playIcon, icon(play));

		// five minutes without finding it
		wiretap.onWaitForCantFindTimerFinished();
		// The timer end is called directly rather than waiting five minutes, and Player.idle runs
		// before the container's visibility is checked.
		Player.idle();
		assertEquals(View.VISIBLE, wiretap.findViewById(R.id.wiretaptool_wire_tap_tool_activity_button_cant_container).getVisibility());
		Player.tap(wiretap, R.id.wiretaptool_wire_tap_tool_activity_button_cant_find);
		assertEquals(View.VISIBLE, wiretap.findViewById(R.id.wiretaptool_wire_tap_tool_activity_cant_find_popup).getVisibility());
		assertEquals("Het gesprek eindigt met het cijfer zeven.",
				((TextView) wiretap.findViewById(R.id.wiretaptool_wire_tap_tool_activity_cant_find_popup_text)).getText().toString());

		Player.answer(wiretap, "7");
		assertEquals(Activity.RESULT_OK, shadowOf(wiretap).getResultCode());
		// The answer lands in the second clue, while the question tool's answer at location 0 went
		// into the first.
		assertEquals("7", Player.game().getClues().get(1).getValue());
	}
}
