/*
 * Shows the wrong-code ending: it makes the current route's content block visible, plays the
 * game-over audio and sends the player to the thanks screen when the button is pressed.
 */
package com.zalvino.gentundercover.endscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;

public class GentUndercoverIncorrectAnswerActivity extends
		FullScreenActivityBase {
	protected static final String TAG = GentUndercoverIncorrectAnswerActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreens_gent_undercover_incorrect_answer_activity);
		layout = findViewById(R.id.endscreens_gent_undercover_incorrect_answer_activity_layout);

		GentUndercoverDataController dataController;
		try {
			dataController = GentUndercoverDataController
					.getCurrentDataController();
		} catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			return;
		}

		// route 1 is the jakhals route
		if (dataController.getRoute() == 1) {
			findViewById(
					R.id.endscreens_gent_undercover_incorrect_answer_activity_content_jakhals)
					.setVisibility(View.VISIBLE);
		} else {
			// Every route other than 1 shows the hackers content block.
			findViewById(
					R.id.endscreens_gent_undercover_incorrect_answer_activity_content_hackers)
					.setVisibility(View.VISIBLE);
		}

		AudioUtil.sharedAudioUtil().playBundleAudio("game_over_wrong_code",
				true);

		View btn = findViewById(R.id.endscreens_gent_undercover_incorrect_answer_activity_button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.logDebug(TAG, 3,
						"Button cliked: thanks screen");
				// Stops the game-over audio before moving on to the thanks screen; this activity
				// itself is not finished here.
				AudioUtil.sharedAudioUtil().stopAudio();
				Intent i = new Intent(
						GentUndercoverIncorrectAnswerActivity.this,
						GentUndercoverThanksForPlayingActivity.class);
				GentUndercoverIncorrectAnswerActivity.this.startActivity(i);
			}
		});

	}

}
