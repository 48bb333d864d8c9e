/*
 * Runs the question tool at route 1, location 0. The intro briefing must show real line breaks,
 * the question screen shows its question and explanation, and answering "3" finishes it with
 * RESULT_OK and stores "3" as the first clue's value.
 */
package com.zalvino.gentundercover.questiontool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionToolTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	@Test
	public void theQuestionShowsItsTextAndTheAnswerBecomesTheClue() {
		Activity intro = Player.arriveAt(1, 0);
		String briefing = ((TextView) intro.findViewById(R.id.mainscreens_gent_undercover_tool_intro_activity_briefing_text)).getText().toString();
		// Both checks together require newline characters in the shown text; a literal backslash
		// followed by n would fail the second one.
		assertTrue(briefing.contains("\n"));
		assertFalse(briefing.contains("\\n"));

		Activity question = Player.openTool(intro, QuestionToolActivity.class);
		assertEquals("Tel de letters van GENT en trek er een af.",
				((TextView) question.findViewById(R.id.questiontool_question_toolactivity_maincontent)).getText().toString());
		assertEquals("Los het raadsel op.", ((TextView) question.findViewById(R.id.questiontool_question_toolactivity_explanation)).getText().toString());
		Player.answer(question, "3");
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(question).getResultCode());
		assertEquals("3", Player.game().getClues().get(0).getValue());
	}
}
