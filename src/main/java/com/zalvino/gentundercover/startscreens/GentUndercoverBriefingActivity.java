/*
 * Shows the mission briefing for the chosen route and links to a video replay and to the game's
 * main tab screen. It needs a current data controller, which the game choice screen creates
 * through initDataController. Without one, onCreate logs an error and returns before setting any
 * layout. The briefing text is picked from the controller's route number, and the test button in
 * the layout is hidden.
 */
package com.zalvino.gentundercover.startscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.mainscreens.GentUndercoverTabBarActivity;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

public class GentUndercoverBriefingActivity extends FullScreenActivityBase {
	/**
	 * Read in onCreate only to choose the briefing text by route.
	 */
	protected GentUndercoverDataController dataController;
	
	protected static final String TAG = GentUndercoverBriefingActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
			dataController = GentUndercoverDataController.getCurrentDataController();
		} catch (DataControllerNotInitializedException e1) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			// Returning here skips setContentView and every listener below. The activity is not
			// finished, so it stays open with no content.
			return;
		}
        // request a garbage collection before inflating the layout
        System.gc();
		// do actual switch
		setContentView(R.layout.startscreens_gent_undercover_briefing_activity);


        layout = findViewById(R.id.startscreens_gent_undercover_briefing_activity_layout);
        TextView textViewBriefing = (TextView)findViewById(R.id.startscreens_gent_undercover_briefing_activity_text_briefing);
        
        walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());
        textViewBriefing.setTypeface(TypeFaces.exoMedium());
        
        // Only route 1 gets the first text. Every other value, including route 2, falls through to
        // the else branch.
        if (dataController.getRoute() == 1)
        {
        	textViewBriefing.setText("Het Calfvel was een oorkonde waarmee Keizer Karel V de vrijheid van de Gentenaren in de 16e eeuw beperkte. Het was verloren gewaand, maar blijkbaar is er ooit een kopie van gemaakt. De Jakhals heeft die waardevolle kopie in handen gekregen en wil het verkopen voor 1 miljoen euro.\n\nHerbeluister de videoboodschap door terug op \u2018play\u2019 te drukken.");
        }
        else
        {
        	textViewBriefing.setText("De hackers van ARTonymous hebben het alarmsysteem van de Gentse musea gekraakt. Ze zijn van plan om een kunstwerk te stelen. Je hebt 90 minuten de tijd om dit te voorkomen. Ga op zoek in de stad, ontdek de alarmcode en voorkom de kunstroof.\n\nHerbeluister de videoboodschap door terug op play te drukken.");
        }
        
        View playVideoButton = findViewById(R.id.startscreens_gent_undercover_briefing_activity_button_playvideo);
        playVideoButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				playVideoButtonClicked();
				
			}
		});

        
        View startGameButton = findViewById(R.id.startscreens_gent_undercover_briefing_activity_button_start);
        startGameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startGameButtonClicked();
			}
		});
        
        Button testButton = (Button)findViewById(R.id.startscreens_gent_undercover_briefing_activity_button_test);
        // GONE also removes the button from the layout's space, whereas INVISIBLE would keep its
        // space.
        testButton.setVisibility(View.GONE);
        
	}
	
	protected void startGameButtonClicked()
	{
		Logger.logDebug(TAG, 1, "Button Start Game clicked");
		// The briefing stays on the back stack beneath the tab screen.
		startActivity(new Intent(GentUndercoverBriefingActivity.this, GentUndercoverTabBarActivity.class));
	}
	
	protected void playVideoButtonClicked()
	{
		// The video opens on top of this screen, so leaving the video returns here.
		startActivity(new Intent(GentUndercoverBriefingActivity.this, GentUndercoverLandscapeVideoActivity.class));
	}
}
