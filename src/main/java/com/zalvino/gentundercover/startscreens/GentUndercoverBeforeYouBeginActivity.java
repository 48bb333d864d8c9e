/*
 * Shows a static pre-game screen that inflates its layout, sets its fonts and opens the game
 * choice screen when its button is tapped. It also plays the bundled "empty_sound" through the
 * shared AudioUtil instance each time the activity is created.
 */
package com.zalvino.gentundercover.startscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.TypeFaces;

public class GentUndercoverBeforeYouBeginActivity extends FullScreenActivityBase {

	protected static final String TAG = GentUndercoverBeforeYouBeginActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// do actual switch
		setContentView(R.layout.startscreens_gent_undercover_before_you_begin_activity);
		
        layout = findViewById(R.id.startscreens_gent_undercover_before_you_begin_activity_layout);
        // The tree-wide demi-bold pass runs first; the two body texts then switch to the medium
        // face, so the order of these calls decides which font they end up with.
        walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());
        
        TextView text1 = (TextView)findViewById(R.id.startscreens_gent_undercover_before_you_begin_activity_layout_text1);
        text1.setTypeface(TypeFaces.exoMedium());
        
        TextView text2 = (TextView)findViewById(R.id.startscreens_gent_undercover_before_you_begin_activity_layout_text2);
        text2.setTypeface(TypeFaces.exoMedium());
        
        View buttonTopView = findViewById(R.id.startscreens_gent_undercover_before_you_begin_activity_button);
        buttonTopView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.logDebug(TAG, 1, "Button clicked");				
				// This activity is not finished here, so pressing back on the choice screen
				// returns to this one.
				startActivity(new Intent(GentUndercoverBeforeYouBeginActivity.this, GentUndercoverChooseGameActivity.class));
			}
		});
        
        // Runs on every creation, including when the activity is recreated. What the two true
        // flags mean is defined inside AudioUtil.
        AudioUtil.sharedAudioUtil().playBundleAudio("empty_sound", true, true);
	}
}
