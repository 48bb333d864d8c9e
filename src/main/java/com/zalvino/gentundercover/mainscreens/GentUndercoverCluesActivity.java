/*
 * Shows the collected clues alongside a countdown label and a progress line, kept current by
 * listening to the shared data controller. onCreate binds five text views, choosing their order by
 * route, registers as a listener and draws the initial state; onDestroy unregisters. Progress,
 * time and time-up callbacks post their view changes to the main looper, since they may arrive on
 * another thread. A next-location change rewrites the clue texts from the controller's clue list.
 */
package com.zalvino.gentundercover.mainscreens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverClue;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverDataControllerListener;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

public class GentUndercoverCluesActivity extends FullScreenActivityBase implements GentUndercoverDataControllerListener {

	///////////////////////////////////////////////////////////////////////
	// Static Fields
	///////////////////////////////////////////////////////////////////////

	// TAG
	protected static final String TAG = GentUndercoverCluesActivity.class.getSimpleName();
	
	///////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////

	// Data controller
	protected GentUndercoverDataController dataController;

	// Timer
	protected TextView timerLabel;

	// Progress Line
	protected FrameLayout progressLine;
	
	// Texts with clues
	protected TextView clue1Text;
	protected TextView clue2Text;
	protected TextView clue3Text;
	protected TextView clue4Text;
	/**
	 * Each field holds the view for clue id 0 to 4 in turn; which on-screen view that is depends
	 * on the route.
	 */
	protected TextView clue5Text;

	///////////////////////////////////////////////////////////////////////
	// Initialization
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Use our layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreens_gent_undercover_clues_activity);
		layout = findViewById(R.id.mainscreens_gent_undercover_clues_activity_layout);

		// Timer + progress line
		timerLabel = (TextView)findViewById(R.id.mainscreens_progressbar_timer_label);
		progressLine = (FrameLayout)findViewById(R.id.mainscreens_progressline);

		// Get data controller
		try {
			dataController = GentUndercoverDataController.getCurrentDataController();
		}
		catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			// Returning early leaves dataController null and no listener registered, which
			// onDestroy checks for.
			return;
		}
		
		// Get views
		if (dataController.getRoute() == 1) {
			// Route 1 maps clue ids 0 to 4 straight onto views 1 to 5.
			clue1Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_1_text);
			clue2Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_2_text);
			clue3Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_3_text);
			clue4Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_4_text);
			clue5Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_5_text);
		}
		else {
			clue1Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_1_text);
			clue2Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_2_text);
			// Other routes reorder the last three: clue id 2 shows in view 5, id 3 in view 3, and
			// id 4 in view 4.
			clue3Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_5_text); 
			clue4Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_3_text); 
			clue5Text = (TextView) findViewById(R.id.mainscreens_gent_undercover_clues_clue_4_text); 
		}

		// Fonts
		walkTreeDownUpdateFonts(layout, TypeFaces.exoBold());
		TextView explanationTextView = (TextView)findViewById(R.id.mainscreens_gent_undercover_clues_activity_explanation);
		// This runs after the tree-wide bold font, so the explanation alone ends up demi-bold;
		// swapping the order would lose it.
		explanationTextView.setTypeface(TypeFaces.exoDemiBold());
		
		// Add listener
		dataController.addListener(this);

		// Update progress indicator
		updateProgressIndicator();
		// Both are drawn once now rather than waiting for the first controller callback.
		updateAnswerLabels();
		
	}

	@Override
	public void onDestroy() {
		// The listener is removed here so the controller stops calling into this activity once it
		// is destroyed. Without a controller onCreate returned early and added none.
		if (dataController != null) {
			dataController.removeListener(this);
		}
		super.onDestroy();
	}

	///////////////////////////////////////////////////////////////////////
	// Show Answers
	///////////////////////////////////////////////////////////////////////

	protected void updateAnswerLabels() {
		Logger.logDebug(TAG, 4, "Update Answer Labels");
		// Clue ids outside 0 to 4 are ignored, a later clue with a repeated id overwrites the
		// earlier one, and a missing id leaves that view's text as it was.
		for (GentUndercoverClue clue : dataController.getClues()) {
			if (clue.getClueId() == 0) {
				clue1Text.setText(clue.getValue());
			}
			else if (clue.getClueId() == 1) {
				clue2Text.setText(clue.getValue());
			}
			else if (clue.getClueId() == 2) {
				clue3Text.setText(clue.getValue());
			}
			else if (clue.getClueId() == 3) {
				clue4Text.setText(clue.getValue());
			}
			else if (clue.getClueId() == 4) {
				clue5Text.setText(clue.getValue());
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Implementation of GentUndercoverDataControllerListener
	///////////////////////////////////////////////////////////////////////

	@Override
	public void updateProgressIndicator() {
		// Posting to the main looper lets the callback be invoked from any thread; even when
		// called on the main thread, the update runs later rather than immediately.
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			@Override
			public void run() {
				// Adjust width of progress line
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, dataController.getProgressPercentage());
				progressLine.setLayoutParams(params);
				progressLine.invalidate();
			}
		});
	}

	@Override
	public void updateTimeIndicator() {
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			@Override
			public void run() {
				// The label text comes ready-formatted from the controller.
				timerLabel.setText(dataController.getTimeRemainingText());
			}
		});
	}

	@Override
	public void tutorialEnded() {
		// nothing to do
	}

	@Override
	public void timeUp() {
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			@Override
			public void run() {
				// On time-up the countdown label is blanked rather than left at its last value.
				timerLabel.setText("");
			}
		});
	}

	@Override
	public void nextLocationUpdated() {
		// Clue texts are rebuilt from the whole list each time the next location changes.
		updateAnswerLabels();
	}

	@Override
	public void mapGameZoomLevelChanged() {
		// nothing to do
	}

	@Override
	public void openToolNextLocation() {
		// nothing to do
	}

}
