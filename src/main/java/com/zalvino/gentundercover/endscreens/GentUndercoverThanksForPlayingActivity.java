/*
 * Shows a thank-you screen and, three seconds later, swaps in a second layout whose button ends
 * the game and opens the map. A Timer fires on its own background thread, so switchToNextPage
 * moves the view work onto the UI thread. The button click marks the game ended and turns off the
 * tutorial in the shared data controller before starting the map activity. onDestroy cancels the
 * timer so a pending swap cannot run after the activity is gone.
 */
package com.zalvino.gentundercover.endscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.mainscreens.GentUndercoverMapActivity;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

import java.util.Timer;
import java.util.TimerTask;

public class GentUndercoverThanksForPlayingActivity extends FullScreenActivityBase {

	///////////////////////////////////////////////////////////////////////
	// Static Fields
	///////////////////////////////////////////////////////////////////////

	// TAG
	protected static final String TAG = GentUndercoverThanksForPlayingActivity.class.getSimpleName();

	///////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////

	// Timer to determine when to show second page.
	protected Timer timer;

	///////////////////////////////////////////////////////////////////////
	// Initialization
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Use our layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreens_gent_undercover_thanks_for_playing_activity);
		// The layout root is looked up after setContentView so the font walk reaches every view in
		// the first page.
		layout = findViewById(R.id.endscreens_gent_undercover_thanks_for_playing_activity_layout);
		walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());
	
		// Set up timer to show page two
		timer = new Timer();
		// TimerTask.run executes on the Timer's background thread after 3000 ms; cancelling inside
		// the task ends that thread once its single job is done.
		timer.schedule(new TimerTask() { @Override public void run() {
			switchToNextPage();
			timer.cancel();
		} }, 3000);
		
	}

	@Override
	public void onDestroy() {
		// If the activity is destroyed before the three seconds pass, cancel discards the
		// scheduled task so it never swaps content on a dead activity.
		timer.cancel();
		super.onDestroy();
	}

	///////////////////////////////////////////////////////////////////////
	// Helper Methods
	///////////////////////////////////////////////////////////////////////

	/**
	 * Switches to next page (ui thread)
	 */
	protected void switchToNextPage() {
		// setContentView and findViewById touch views, which must happen on the UI thread, not the
		// Timer thread that calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		
				// Use our layout
				setContentView(R.layout.endscreens_gent_undercover_thanks_for_playing_second_activity);
				// The second layout reuses the first page's root id, so the same id finds the new
				// root for the font walk.
				layout = findViewById(R.id.endscreens_gent_undercover_thanks_for_playing_activity_layout);
				walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());
		
				// Button
				View button = findViewById(R.id.endscreens_gent_undercover_thanks_for_playing_activity_button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.logDebug(TAG, 3, "Button clicked: back to map");
						try {
							// Prepare for back to menu 
							Logger.logDebug(TAG, 1, "Set game to ended");
							// If no controller exists, the error is logged and the catch falls
							// through, so the map still opens without the game being marked ended.
							GentUndercoverDataController dataController = GentUndercoverDataController.getCurrentDataController();
							dataController.getSettings().setGameEnded(true);
							dataController.setShowTutorial(false);
						}
						catch (DataControllerNotInitializedException e) {
							Logger.logError(GentUndercoverThanksForPlayingActivity.this, TAG, "Datacontroller not initialized");
						}
						// Continue to map
						startActivity(new Intent(GentUndercoverThanksForPlayingActivity.this, GentUndercoverMapActivity.class));
					}
				});

			}
		});
	}

}
