/*
 * Plays the multiple-choice tool at route 2, location 1. A wrong option shows the warning and its
 * cross and starts no activity, and the right option opens the tracking radar. GPS fixes then let
 * results pass back through radar, choice, intro and tab bar. Robolectric runs the activities, and
 * the After method stops the game clocks so none carry into the next test.
 */
package com.zalvino.gentundercover.multiplechoicewithtrackingtool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.Phone;
import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.trackingtool.TrackingToolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipleChoiceWithTrackingToolTest {

	@After
	public void stopTheClock() {
		Player.stopClocks();
	}

	/**
	 * Shared prefix of the answer view ids, which exist only as resource names; id() appends a
	 * suffix such as answer1_text and looks the id up at run time, getting 0 if no such name is
	 * defined.
	 */
	static final String P = "multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_";

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(P + name, "id", activity.getPackageName());
	}

	@Test
	public void aWrongOptionIsMarkedAndTheRightOneOpensTheRadarToTheNextTool() {
		Activity intro = Player.arriveAt(2, 1);
		Activity choice = Player.openTool(intro, MultipleChoiceWithTrackingToolMCActivity.class);
		assertEquals("Waar heeft de hacker zich verstopt?", ((TextView) choice.findViewById(R.id.tool_activity_base_question)).getText().toString());
		assertEquals("Aan de Groentenmarkt", ((TextView) choice.findViewById(id(choice, "answer1_text"))).getText().toString());

		Player.tap(choice, id(choice, "answer0_button"));
		assertEquals(View.VISIBLE, choice.findViewById(R.id.wrong_answer_warning).getVisibility());
		assertEquals(View.VISIBLE, choice.findViewById(id(choice, "answer0_wrong")).getVisibility());
		// null here means the wrong option started nothing, so the player stays on the question.
		assertEquals(null, shadowOf(choice).getNextStartedActivity());

		Player.tap(choice, id(choice, "answer1_button"));
		Activity radar = Player.follow(choice, TrackingToolActivity.class);

		// the radar leads to the next location, whose tool is offered at once
		Phone.fix(51.0561, 3.7213, 10);
		Phone.fix(51.0561, 3.7213, 10);
		// Results are handed back from the innermost screen outwards; only after the tab bar has
		// one is the next location (id 1) expected as last visited, with the popup offering its
		// tool.
		Player.returnResult(radar, choice);
		Player.returnResult(choice, intro);
		Player.returnResult(intro, Player.tabBar);
		assertEquals(1, Player.game().getLastVisitedLocationId());
		assertEquals("Begin snel aan de missie!", Player.dialogText(R.id.popup_open_tool_next_location_text));
	}
}
