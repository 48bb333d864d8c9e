/*
 * Robolectric tests of the shared tool screen, driven through the Player helpers at the location
 * Player.arriveAt(1, 0) reaches. One buys a hint on the question tool and checks both popups, the
 * hint text and the cost in time. The other leaves the tool with back and checks that the intro
 * stays open and can open the tool again.
 */
package com.zalvino.gentundercover.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.questiontool.QuestionToolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	@Test
	public void aHintCostsFiveMinutes() {
		Activity question = Player.openTool(Player.arriveAt(1, 0), QuestionToolActivity.class);
		double before = Player.game().getCountDownTimer().getRemainingSeconds();
		Player.tap(question, R.id.tool_activity_base_button_hint);
		assertEquals(View.VISIBLE, question.findViewById(R.id.tool_activity_base_open_hint_popup).getVisibility());
		Player.tap(question, R.id.tool_activity_base_open_hint_popup_button_yes);
		assertEquals(View.VISIBLE, question.findViewById(R.id.tool_activity_base_hint_popup).getVisibility());
		assertEquals("GENT heeft vier letters.", ((TextView) question.findViewById(R.id.tool_activity_base_hint_popup_text)).getText().toString());
		// The countdown keeps running between reading before and this check, so the cost of 300
		// seconds, five minutes, is compared with a tolerance of 1.5 seconds rather than exactly.
		assertEquals(before - 300, Player.game().getCountDownTimer().getRemainingSeconds(), 1.5);
	}

	@Test
	public void backFromAToolReturnsToTheIntroWhichReopensIt() {
		Activity intro = Player.arriveAt(1, 0);
		Activity question = Player.openTool(intro, QuestionToolActivity.class);
		Player.tap(question, R.id.tool_activity_base_button_back);
		// Back must end the tool with RESULT_CANCELED rather than RESULT_OK, so the intro receives
		// no answer and is expected to stay open for the second openTool below.
		assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(question).getResultCode());
		Player.returnResult(question, intro);
		assertTrue(!intro.isFinishing());
		Player.openTool(intro, QuestionToolActivity.class);
	}
}
