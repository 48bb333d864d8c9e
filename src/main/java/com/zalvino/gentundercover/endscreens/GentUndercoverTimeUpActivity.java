/*
 * Shows the game-over screen when time runs out. It picks one of two content blocks by the
 * controller's route, plays a game-over clip, and wires a button that stops the audio and opens
 * the thank-you screen. If the data controller is missing, onCreate logs and returns before any of
 * this, leaving the bare layout with no content, no audio and no button handler.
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

public class GentUndercoverTimeUpActivity extends FullScreenActivityBase {

	///////////////////////////////////////////////////////////////////////
	// Static Fields
	///////////////////////////////////////////////////////////////////////

	// TAG
	protected static final String TAG = GentUndercoverTimeUpActivity.class.getSimpleName();

	///////////////////////////////////////////////////////////////////////
	// Initialization
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Use our layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreens_gent_undercover_time_up_activity);
		layout = findViewById(R.id.endscreens_gent_undercover_time_up_activity_layout);
				
		// Show content based on route
		GentUndercoverDataController dataController = null;
		try {
			dataController = GentUndercoverDataController.getCurrentDataController();
		}
		catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			// Returning here skips content selection, audio and the button listener, so the screen
			// offers no way forward.
			return;
		}
		// Route 1 reveals the first block; every other route value, including 0, reveals the
		// second.
		if (dataController.getRoute() == 1) {
			findViewById(R.id.endscreens_gent_undercover_time_up_activity_content_jakhals).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.endscreens_gent_undercover_time_up_activity_content_hackers).setVisibility(View.VISIBLE);
		}
		
		// Play Audio
		AudioUtil.sharedAudioUtil().playBundleAudio("game_over_time_up", true);

		// Button
		View button = findViewById(R.id.endscreens_gent_undercover_time_up_activity_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logDebug(TAG, 3, "Button clicked: thanks screen");
				// Audio is stopped before leaving so the game-over clip does not keep playing over
				// the next screen.
				AudioUtil.sharedAudioUtil().stopAudio();
				startActivity(new Intent(GentUndercoverTimeUpActivity.this, GentUndercoverThanksForPlayingActivity.class));
			}
		});


	}

}
