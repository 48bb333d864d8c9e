package com.zalvino.gentundercover.multiplechoicewithtrackingtool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.Player;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.trackingtool.TrackingToolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipleChoiceWithTrackingToolTest {

	static final String P = "multiplechoicewithtrackingtool_multiple_choice_with_tracking_tool_mc_activity_";

	static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(P + name, "id", activity.getPackageName());
	}

	@Test
	public void aWrongOptionIsMarkedAndTheRightOneOpensTheRadar() {
		Activity choice = Player.openTool(Player.arriveAt(2, 1), MultipleChoiceWithTrackingToolMCActivity.class);
		assertEquals("Aan de Groentenmarkt", ((TextView) choice.findViewById(id(choice, "answer1_text"))).getText().toString());

		Player.tap(choice, id(choice, "answer0_button"));
		assertEquals(View.VISIBLE, choice.findViewById(R.id.wrong_answer_warning).getVisibility());
		assertEquals(View.VISIBLE, choice.findViewById(id(choice, "answer0_wrong")).getVisibility());
		assertEquals(null, shadowOf(choice).getNextStartedActivity());

		Player.tap(choice, id(choice, "answer1_button"));
		Player.follow(choice, TrackingToolActivity.class);
	}
}
