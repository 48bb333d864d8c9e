/*
 * Runs the in-game screen as three tabs (map, clues, pause) and reacts to events from the shared
 * game data controller. onCreate takes the current controller or rebuilds one from the route id
 * stored in preferences. Without a controller it stops before any tab is built; otherwise it
 * registers as the controller's listener and adds the tabs. Controller callbacks open popups or
 * start the enter-code, time-up and tool-intro screens with request codes 1, 2 and 3, and
 * onActivityResult returns to the map tab and acts on code 3. A bright-screen wake lock is held
 * from onResume to onPause.
 */
package com.zalvino.gentundercover.mainscreens;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.GentUndercover;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.endscreens.GentUndercoverEnterCodeActivity;
import com.zalvino.gentundercover.endscreens.GentUndercoverTimeUpActivity;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverDataControllerListener;
import com.zalvino.gentundercover.startscreens.GentUndercoverGameStartActivity;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.PopupOKClosedListener;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

public class GentUndercoverTabBarActivity extends TabActivity implements GentUndercoverDataControllerListener{
	
	protected static final String TAG = GentUndercoverTabBarActivity.class.getSimpleName();
	protected GentUndercoverDataController dataController;
	
	protected TabHost tabHost;
	/**
	 * Dialog shown when the player reaches the next location; dismissed and cleared by
	 * closeAllPopups or before a new one is built.
	 */
	protected Dialog arrivedPopup;
	/**
	 * Pause overlay built each time the pause tab is selected; cleared by its play button or
	 * closeAllPopups.
	 */
	protected Dialog pausePopup;
	protected WakeLock wl;
	/**
	 * Set by timeUp so that, when the tool intro screen returns, onActivityResult opens the
	 * time-up screen again instead of continuing play.
	 */
	protected boolean timeUpOpened;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Created before the possible early return in onCreate, so onResume and onPause can still
		// acquire and release it.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		
		// Window features must be requested before content is set, so this has to stay ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.mainscreens_gent_undercover_tab_bar_activity);
		
		try {
			// If this throws, the error is logged and dataController stays null, which leads to
			// the rebuild below.
			dataController = GentUndercoverDataController.getCurrentDataController();
		} catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Data controller not initialized!", e);
		}
		if(dataController==null){
			Logger.logDebug(TAG, 0, "There was no datacontroller, creating one");
			
			SharedPreferences prefs = GentUndercover.getAppContext().getSharedPreferences("GentUndercover", Context.MODE_PRIVATE);
			// A missing entry reads as 0, and 0 is taken to mean no route is known, so the player
			// is sent back to the start screen.
			int previousRoute = prefs.getInt("previous_route", 0);
			if(previousRoute==0){
				//Don't know which route
				Logger.logDebug(TAG, 0, "Don't know which route, nothing in settings");
				
				ViewUtil.showOKPopup("Error", "Er was een probleem tijdens het initialiseren van Gent Undercover. Je keert nu terug naar het beginscherm.", this, new PopupOKClosedListener() {
					@Override
					public void OnPopupClosed() {
						startActivity(new Intent(getApplicationContext(), GentUndercoverGameStartActivity.class));
					}
				});
			}else{
				Logger.logDebug(TAG, 0, "Creating datacontroller");
				try {
					// The rebuilt controller has its tutorial turned off, so onResume will not
					// disable the tab buttons for it.
					dataController = GentUndercoverDataController.initDataController(previousRoute, false);
					dataController.setShowTutorial(false);
				} catch (Exception e) {
					// On failure only the message is logged; dataController stays null and
					// onCreate returns before building tabs.
					Logger.logError(this, TAG, "Probleem tijdens het initialiseren van het spel. Probeer het volgende: \n" +
							" - Maak dat er voldoende schijfruimte is \n" +
							" - Herstart toestel \n" +
							" - Herinstalleer Gent Undercover. \n" +
							" \n" +
							" (Error: " + e.getMessage() + ")", e);
				}
			}
		}
		// Still none: the popup or the logged error has told the user, and there is no game to show.
		if (dataController == null) {
			return;
		}
		// From here on, controller events arrive in nextLocationUpdated, openToolNextLocation,
		// timeUp and tutorialEnded; onDestroy removes the listener.
		dataController.addListener(this);
		
		tabHost = getTabHost();      
		
		// Map tab 
		Intent intent = new Intent().setClass(this, GentUndercoverMapActivity.class);

		ImageView imgViewMap = new ImageView(this);                                            
		imgViewMap.setImageResource(R.drawable.tabbar_map);
		imgViewMap.setScaleType(ScaleType.FIT_CENTER);
		
        // Tabs get indexes in the order they are added: map 0, clues 1, pause 2. onActivityResult
        // and the pause popup rely on index 0 being the map.
        TabSpec spec = tabHost.newTabSpec("map").setIndicator(imgViewMap).setContent(intent);
        tabHost.addTab(spec);

        // Clues tab 
        ImageView imgViewClues = new ImageView(this);                                            
        imgViewClues.setImageResource(R.drawable.tabbar_clues);
        imgViewClues.setScaleType(ScaleType.FIT_CENTER);
        
        intent = new Intent().setClass(this, GentUndercoverCluesActivity.class);
        spec = tabHost.newTabSpec("clues").setIndicator(imgViewClues).setContent(intent);
        tabHost.addTab(spec);
        
        // Pause tab
        ImageView imgViewPause = new ImageView(this);                                            
        imgViewPause.setImageResource(R.drawable.tabbar_pause);
        imgViewPause.setScaleType(ScaleType.FIT_CENTER);
        
        intent = new Intent().setClass(this, GentUndercoverPauseActivity.class);
        spec = tabHost.newTabSpec("pause").setIndicator(imgViewPause).setContent(intent);
        tabHost.addTab(spec);
        
        // Set initial tab
        tabHost.setCurrentTab(0);
        
        // Remove highlights and padding from the tabs
        setTabColors();
        
        // Add listeners for tab changes
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Each tab change goes through changeTab, which reapplies the tab styling and
				// handles the pause tab.
				changeTab(tabId);				
			}
		});
    }
    
	@Override
    public void onResume() {
		
       super.onResume();
       
       wl.acquire();
       
       // During an unfinished tutorial the tabs stay disabled until tutorialEnded enables them;
       // the null check covers the early return in onCreate.
       if(dataController != null && dataController.isShowTutorial() && !dataController.isTutorialEnded()){
    	   enableButtons(false);
       }
    }

    @Override
    public void onPause() {
       // Matches the acquire in onResume so the screen lock is held only while this activity is in
       // the foreground.
       wl.release();
       super.onPause();
    }
    
    @Override
	public void onDestroy(){
		// The listener and the tab host exist only when onCreate got past its early return, so
		// both steps are guarded together.
		if (dataController != null) {
			dataController.removeListener(this);
			unbindDrawables(tabHost);
		}
		// Only a request to the runtime; collection is not guaranteed.
		System.gc();
		
		super.onDestroy();
	}
    
    @Override
    public void onBackPressed() {
    	//Niet toelaten terug te gaan!
    	return;
    }
    
    /*
     * FlurryAgent
     */
    @Override
    public void onStart() {
      super.onStart();
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
      super.onStop();
      FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The map tab is selected first so that getCurrentActivity returns the map activity the cast
      // below expects.
      tabHost.setCurrentTab(0);
    
      LocalActivityManager lam = getLocalActivityManager();
      GentUndercoverMapActivity mapActivity = (GentUndercoverMapActivity) lam.getCurrentActivity();
      mapActivity.closeAllPopups();
      closeAllPopups();
      mapActivity.zoomOutToMinLevel();
      
      // Only request code 3 (tool intro) has further handling; results from codes 1 and 2 get just
      // the reset above.
      if(resultCode==RESULT_OK){
    	  switch(requestCode){
    	  case 3:
    		  dataController.setNextLocationVisited();
    		  // If time ran out while the tool intro was open, the time-up screen is shown again
    		  // with the same request code as in timeUp.
    		  if(timeUpOpened){
    			  Intent intent = new Intent(getApplicationContext(), GentUndercoverTimeUpActivity.class);
        		  startActivityForResult(intent, 2);
    		  }else{
    			  // The tool intro's extra decides between going straight to the next location's
    			  // popup and showing the clue-saved popup on the map.
    			  boolean immediatelyOpenNextTool = data.getBooleanExtra("immediatelyOpenNextTool", false);
            	  if(immediatelyOpenNextTool){
            		  this.openToolNextLocation();
            	  }else{
            		  mapActivity.openClueSavedPopup();
            	  }
    		  }
    		  break;
    	  }
      }
   }
    
    /**
     * Walks the view tree depth-first, clearing each background drawable's callback before
     * removing a group's children, so drawables no longer point back at the removed views.
     */
    private void unbindDrawables(View view) {
    	Logger.logDebug(this, TAG, Log.DEBUG, "unbinding drawables");
    	
		if(view.getBackground()!=null){
			view.getBackground().setCallback(null);
		}
	
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		} 
	}
    
    private void setTabColors(){
    	// Applied to every tab indicator: transparent background and zero padding so only the tab
    	// image shows.
    	for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);
        }
    }
    
    public void closeAllPopups(){
    	if(arrivedPopup!=null){
    		arrivedPopup.dismiss();
    		arrivedPopup = null;
    	}
    	if(pausePopup!=null){
    		pausePopup.dismiss();
    		pausePopup = null;
    	}
    }
    
    /**
     * Enables or disables every tab indicator at once; used to lock the tabs during the tutorial.
     */
    protected void enableButtons(boolean enable){
    	for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            tabHost.getTabWidget().getChildAt(i).setEnabled(enable);
        }
    }
    
    protected void changeTab(String tabId){
    	Logger.logDebug(TAG, Log.INFO, "Change tab to: " + tabId);
    	setTabColors();
    		
    	// Selecting the pause tab pauses the game and shows a full-screen overlay; other tab ids
    	// only get the styling refresh.
    	if (tabId == "pause"){
    		this.dataController.pauseGame();
    		// An earlier pause popup is dismissed first, so at most one is open and referenced.
    		if(pausePopup!=null){
    			pausePopup.dismiss();
    			pausePopup = null;
    		}
    		pausePopup = new  Dialog(this, R.style.seeThroughDialogStyle);	
    		pausePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		pausePopup.setContentView(R.layout.popup_pause_game);
    		pausePopup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		
    		ImageButton button = (ImageButton)pausePopup.findViewById(R.id.popup_pause_game_button_play);
    		TextView buttonText = (TextView)pausePopup.findViewById(R.id.popup_pause_game_button_play_text);
    		buttonText.setTypeface(TypeFaces.exoDemiBold());
    		
    		button.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Resuming switches back to the map tab, which calls changeTab again with a
    				// non-pause id and so builds no new popup.
    				dataController.startGame();
    				tabHost.setCurrentTab(0);
    				
    				pausePopup.dismiss();
    				pausePopup = null;
    			}
    		});
    		
    		pausePopup.show();
    	}
    }
    
    /*
     * Listeners for data controller events
     */
    @Override
	public void nextLocationUpdated() {
		// Fires when the last visited location is the final one: with 5 locations, a last visited
		// id of 4 gives 4+1==5 and opens the enter-code screen.
		if(dataController.getLastVisitedLocationId()+1==dataController.getTotalNumberOfLocations()){
			Intent intent = new Intent(getApplicationContext(), GentUndercoverEnterCodeActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
    @Override
	public void openToolNextLocation() {
    	((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
		AudioUtil.sharedAudioUtil().playBundleAudio("arrived_next_location", true);
    	
    	if(arrivedPopup!=null){
			arrivedPopup.dismiss();
			arrivedPopup = null;
		}
		arrivedPopup = new  Dialog(this, R.style.seeThroughDialogStyle);	
		arrivedPopup.setContentView(R.layout.popup_open_tool_next_location);
		String popupText = "Begin snel aan de missie!";
		// Location ids run from 0 to total-1: with 5 locations, id 0 gets the first-mission text,
		// id 4 the last-mission text, and the others the plain text.
		if(dataController.getNextLocation().getLocationId()==0){
			popupText = "Begin snel aan de eerste missie!";
		}else if(dataController.getNextLocation().getLocationId()==dataController.getTotalNumberOfLocations()-1){
			popupText = "Begin snel aan de laatste missie!";
		}
		
		TextView textView = (TextView)arrivedPopup.findViewById(R.id.popup_open_tool_next_location_text);
		textView.setText(popupText);
		
		ImageButton btnYes = (ImageButton)arrivedPopup.findViewById(R.id.popup_open_tool_next_location_button_yes);
		TextView btnYesText = (TextView)arrivedPopup.findViewById(R.id.popup_open_tool_next_location_button_yes_text);
		btnYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(arrivedPopup!=null){
					arrivedPopup.dismiss();
					arrivedPopup = null;
				}
				Intent intent =  new Intent(getApplicationContext(), GentUndercoverToolIntroActivity.class);
				// Request code 3 is what onActivityResult checks to mark the location visited and
				// decide what opens next.
				startActivityForResult(intent, 3);
			}
		});
		
		textView.setTypeface(TypeFaces.exoDemiBold());
		btnYesText.setTypeface(TypeFaces.exoDemiBold());
		arrivedPopup.show();
		
	}

	@Override
	public void updateProgressIndicator() {
		
	}
	
	@Override
	public void updateTimeIndicator() {
		
	}
	
	@Override
	public void timeUp() {
		// Remembered so a tool intro that finishes after time is up leads back to the time-up
		// screen.
		timeUpOpened = true;
    	Intent intent = new Intent(getApplicationContext(), GentUndercoverTimeUpActivity.class);
		startActivityForResult(intent, 2);
	}

	@Override
	public void tutorialEnded() {
		// Ends the tab lock that onResume applies while the tutorial is running.
		enableButtons(true);
	}
	
	@Override
	public void mapGameZoomLevelChanged() {
		
	}
	
}
