/*
 * Opens the new-game flow or goes straight back into the tab bar, and shows the continue button
 * only while the shared preferences record a started game. Neither button finishes this screen, so
 * it stays under whatever it opened and onResume runs again when the player comes back.
 */
package com.zalvino.gentundercover.startscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.mainscreens.GentUndercoverTabBarActivity;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

/**
 * The start screen ("beginscherm"): a new game, or continuing the game that was started before.
 */
public class GentUndercoverGameStartActivity extends FullScreenActivityBase {

	protected static final String TAG = GentUndercoverGameStartActivity.class.getSimpleName();

	protected View continueContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.startscreens_gent_undercover_game_start_activity);

		layout = findViewById(R.id.startscreens_gent_undercover_game_start_activity_layout);
		walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());

		findViewById(R.id.startscreens_gent_undercover_game_start_activity_button_start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.logDebug(TAG, 1, "Start button clicked");
				// A new game goes through the before-you-begin screen and the route choice first.
				startActivity(new Intent(GentUndercoverGameStartActivity.this, GentUndercoverBeforeYouBeginActivity.class));
			}
		});

		continueContainer = findViewById(R.id.startscreens_gent_undercover_game_start_activity_button_continue_container);
		findViewById(R.id.startscreens_gent_undercover_game_start_activity_button_continue).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.logDebug(TAG, 1, "Continue button clicked");
				// Continuing skips the start screens and opens the game's tab bar directly.
				startActivity(new Intent(GentUndercoverGameStartActivity.this, GentUndercoverTabBarActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// The data controller writes game_started_before when a game starts and clears it when one ends.
		boolean gameStartedBefore = getSharedPreferences("GentUndercover", MODE_PRIVATE).getBoolean("game_started_before", false);
		// Checked in onResume rather than onCreate, so the button shows or hides as soon as the
		// player returns after a game starts or ends; if the preference was never written, the
		// button is hidden.
		continueContainer.setVisibility(gameStartedBefore ? View.VISIBLE : View.GONE);
	}
}
