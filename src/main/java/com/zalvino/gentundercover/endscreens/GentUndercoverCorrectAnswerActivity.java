/*
 * Shows the end screen after a correct code. It loads the layout, applies the demi-bold font,
 * reads the shared data controller, shows one of two content blocks chosen by route, and wires the
 * button to open the matching reset-or-join screen. If the controller is not initialized, onCreate
 * logs an error and returns after the layout is set, so neither content block is shown and the
 * button gets no listener.
 */
package com.zalvino.gentundercover.endscreens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

public class GentUndercoverCorrectAnswerActivity extends FullScreenActivityBase
{
	
	protected final static String	TAG	= GentUndercoverCorrectAnswerActivity.class.getSimpleName();
	

	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreens_gent_undercover_correct_answer_activity);
		// The inherited layout field must be set here, because the font walk on the next statement
		// starts from it.
		layout = findViewById(R.id.endscreens_gent_undercover_correct_answer_activity_layout);
		
		// Set font:
		walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());
		
		// get the dataController, stop if it wasn't initialized:
		final GentUndercoverDataController dataController;
		try
		{
			dataController = GentUndercoverDataController.getCurrentDataController();
		}
		catch(final DataControllerNotInitializedException e)
		{
			Logger.logError(this, TAG, "Data controller not initialized!");
			return;
		}
		
		// determine whether to show the content for the jakhals or the hackers version:
		if(dataController.getRoute() == 1)
		{
			// Route 1 shows the jakhals block; every other route value shows the hackers block.
			findViewById(R.id.endscreens_gent_undercover_correct_answer_activity_content_jakhals).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.endscreens_gent_undercover_correct_answer_activity_content_hackers).setVisibility(View.VISIBLE);
		}
		
		// set button behaviour:
		final View button = findViewById(R.id.endscreens_gent_undercover_correct_answer_activity_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(final View v)
			{
				Logger.logDebug(TAG, Log.DEBUG, "Next Button clicked");
				// The route is read again when the button is clicked, using the same rule: 1 opens
				// the jakhals screen, anything else opens the hackers screen.
				if(dataController.getRoute() == 1)
				{
					startActivity(new Intent(getApplicationContext(), GentUndercoverResetOrJoinJakhalsActivity.class));
				}
				else
				{
					startActivity(new Intent(getApplicationContext(), GentUndercoverResetOrJoinHackersActivity.class));
				}
			}
		});
	}
	
}
