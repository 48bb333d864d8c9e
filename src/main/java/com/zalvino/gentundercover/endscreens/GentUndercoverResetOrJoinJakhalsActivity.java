/*
 * Offers the reset-or-join choice on the jakhals route; its two buttons open the same reset and
 * join screens as the hackers variant, and those screens pick jakhals content from the data
 * controller's route, not from this screen.
 */
package com.zalvino.gentundercover.endscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.util.TypeFaces;

public class GentUndercoverResetOrJoinJakhalsActivity extends
		FullScreenActivityBase {
	protected static final String TAG = GentUndercoverResetOrJoinJakhalsActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreens_gent_undercover_reset_or_join_jakhals_activity);
		layout = findViewById(R.id.endscreens_gent_undercover_reset_or_join_jakhals_activity_layout);

		walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());

		View resetButton = findViewById(R.id.endscreens_gent_undercover_reset_or_join_jakhals_activity_button_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the reset screen from the application context; this choice screen is not
				// finished.
				Intent i = new Intent(getApplicationContext(),
						GentUndercoverResetActivity.class);
				startActivity(i);

			}
		});

		View joinButton = findViewById(R.id.endscreens_gent_undercover_reset_or_join_jakhals_activity_button_join);
		joinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The join screen plays its jakhals audio and template only when the data
				// controller's route is 1.
				Intent i = new Intent(getApplicationContext(),
						GentUndercoverJoinActivity.class);
				startActivity(i);

			}
		});
	}
}
