/*
 * Robolectric test of the hacking tool at the location Player.arriveAt(1, 5) reaches. A wrong
 * password shows a warning and starts nothing; the right one, typed with stray spaces and mixed
 * case, opens the decrypted message; and the answer given there is stored as the clue at index 4.
 */
package com.zalvino.gentundercover.hackingtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HackingToolTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/**
	 * Types into the shared answer field and taps the shared answer button, the same pair EndTest
	 * uses on the code screen.
	 */
	static void enter(Activity hacking, String password) {
		((TextView) hacking.findViewById(R.id.tool_activity_base_answer_field)).setText(password);
		Player.tap(hacking, R.id.tool_activity_base_button_answer);
	}

	@Test
	public void onlyThePasswordOpensTheMessageWhoseAnswerIsSaved() {
		Activity hacking = Player.openTool(Player.arriveAt(1, 5), HackingToolActivity.class);
		enter(hacking, "kalfsvel");
		assertEquals(View.VISIBLE, hacking.findViewById(R.id.wrong_answer_warning).getVisibility());
		assertEquals(null, shadowOf(hacking).getNextStartedActivity());

		// spaces and case do not count
		enter(hacking, " cAlFv El ");
		Activity decrypted = Player.follow(hacking, HackingToolDecryptedActivity.class);
		String text = ((TextView) decrypted.findViewById(R.id.hackingtool_hacking_tool_decrypted_activity_hacking_text)).getText().toString();
		// The decrypted text must name the digit and span more than one line.
		assertTrue(text.contains("cijfer van de code is 9") && text.contains("\n"));

		Player.answer(decrypted, "9");
		Player.returnResult(decrypted, hacking);
		assertEquals(Activity.RESULT_OK, shadowOf(hacking).getResultCode());
		assertEquals("9", Player.game().getClues().get(4).getValue());
	}
}
