/*
 * Lets the player pick one of two routes. Each button passes its fixed route number to
 * onRouteClicked. That method creates the data controller for the route, turns the tutorial on and
 * opens the map screen. The controller has to exist before the map screen starts, because that
 * screen fetches it in onCreate and finishes itself if none is found.
 */
package com.zalvino.gentundercover.startscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

public class GentUndercoverChooseGameActivity extends FullScreenActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// do actual switch
		setContentView(R.layout.startscreens_gent_undercover_choose_game_activity);
		
        layout = findViewById(R.id.startscreens_gent_undercover_choose_game_activity_layout);
        // Here the whole tree gets the medium face and only the heading switches to demi-bold,
        // which is the reverse of the other start screens.
        walkTreeDownUpdateFonts(layout, TypeFaces.exoMedium());
        TextView textView1 = (TextView)findViewById(R.id.startscreens_gent_undercover_choose_game_activity_text1);
        textView1.setTypeface(TypeFaces.exoDemiBold());
        
        View buttonRoute1 = findViewById(R.id.startscreens_gent_undercover_choose_game_activity_button_route1);
        buttonRoute1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onRouteClicked(1);
			}
		});
        
        View buttonRoute2 = findViewById(R.id.startscreens_gent_undercover_choose_game_activity_button_route2);
        buttonRoute2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onRouteClicked(2);
			}
		});
	}
	
	private void onRouteClicked(int route)
	{
		try
		{
			Logger.logDebug(TAG, 1, "Creating datacontroller for " + route);
			// The route is 1 or 2, taken straight from the tapped button. The second argument is
			// always true here.
			GentUndercoverDataController dataController = GentUndercoverDataController.initDataController(route, true);
			// Set before the map screen starts, so later screens read the tutorial flag from this
			// same controller.
			dataController.setShowTutorial(true);
			Intent i = new Intent(getApplicationContext(), GentUndercoverChooseGameMapActivity.class);
			startActivity(i);
		}
		catch(Exception ex)
		{
			// Any exception during setup is caught, so the map screen is not opened. The message
			// asks the user to free disk space, restart or reinstall, and it appends the
			// exception's localized text.
			Logger.logError(this,
					TAG,
					"Probleem tijdens het initialiseren van het spel. Probeer het volgende: \n - Maak dat er voldoende schijfruimte is \n - Herstart toestel \n - Herinstalleer Gent Undercover. \n \n (Error: " + ex.getLocalizedMessage() +  ")", ex);
		}
	}
}
