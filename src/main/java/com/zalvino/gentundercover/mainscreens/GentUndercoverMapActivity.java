package com.zalvino.gentundercover.mainscreens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverDataControllerListener;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverLocationManagerListener;
import com.zalvino.gentundercover.model.GentUndercoverPoi;
import com.zalvino.gentundercover.startscreens.GentUndercoverGameStartActivity;
import com.zalvino.gentundercover.util.AppRater;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.POIPressedListener;
import com.zalvino.gentundercover.util.PopupYesNoClosedListener;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;
import com.zalvino.gentundercover.views.BoundedMapView;
import com.zalvino.gentundercover.views.ProportionalView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class GentUndercoverMapActivity extends Activity implements GentUndercoverLocationManagerListener, GentUndercoverDataControllerListener {

	protected static final String TAG = GentUndercoverMapActivity.class.getSimpleName();
	
	/** The data controller. */
	protected GentUndercoverDataController dataController;
	
	/** The timer. */
	protected Timer timer;
	
	/** The position acquired flag. */
	private boolean positionAcquired;
	
	/** Whether the update is the last known position. */
	private boolean updateIsLastKnownPosition = true;
	
	/** The location we got the last cycle. */
	protected Location playerLastLocation;
	
	/** The overlay item for the player. */
	protected ItemizedIconOverlay<OverlayItem> playerOverlayItem;
	
	/** The overlay item for the next location. */
	protected ItemizedIconOverlay<OverlayItem> nextLocationOverlayItem;
	
	/** The overlay listener for the poi's. */
	protected POIPressedListener poiPressedListener;		

	/** The mapView. */
	protected BoundedMapView mapView;
	
	/** The map controller. */
	protected MapController mapController;
	
	/** The mapview container. */
	protected FrameLayout mapViewContainer;
	
	/** The testwalk button. */
	protected ToggleButton testWalkButton;
	
	/** The testwalk label. */
	protected TextView testWalkLabel;
	
	/** The testwalk container. */
	protected LinearLayout testWalkContainer;
	
	/** The accuracy label. */
	protected TextView accuracyLabel;
	
	/** The timer label. */
	protected TextView timerLabel;
	
	/** The overlay for testwalk yes/no on map touch. */
	protected Overlay mapClickOverlay;
	
	/** The the progress line. */
	protected FrameLayout progressLine;
	
	/** The progress container. */
	private View progressContainer;
	
	/** The main activity container. */
	protected View layout;

	/** The popup showing when a clue/object is saved. */
	protected Dialog clueSavedPopup;
	
	/** The view containing the clueSavedPopup. */
	private View clueSavedPopupView;

	/** The tutorial layout container. */
	protected View tutorialContainer;
	
	/** The tutorial image. */
	protected ImageView tutorialCurrentIcon;
	
	/** The container of the tutorial image. */
	private View tutorialCurrentIconContainer;
	
	/** The tutorial label. */
	protected TextView tutorialCurrentText;
	
	/** The tutorial proportional spacer. */
	protected ProportionalView tutorialSpacer;

	/** The restart game button container. */
	private View buttonRestartContainer;

	/** The searchingForAccuratePositionContainer container. */
	private View searchingForAccuratePositionContainer;
	
	/** The center map button. */
	protected View buttonCenterMap;
	
	/** The wakelock. */
	protected PowerManager.WakeLock wl;
	
	
	////////////////////////////////////////
	//ACTIVITY CALLS
	////////////////////////////////////////
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // the wakelock is acquired in onResume and released in onPause
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);

        // view stuff
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mainscreens_gent_undercover_map_activity);

        layout = findViewById(R.id.mainscreens_gent_undercover_map_activity_layout);
        
        /////////////////////////////////////////////
        // MAPVIEW ETC
        /////////////////////////////////////////////
        
        mapViewContainer = (FrameLayout) findViewById(R.id.mainscreens_gent_undercover_map_activity_map_view_container);		
		testWalkContainer = (LinearLayout) findViewById(R.id.mainscreens_gent_undercover_map_activity_testwalk_container);
		testWalkLabel = (TextView) findViewById(R.id.mainscreens_gent_undercover_map_activity_testwalk_label);
		testWalkButton = (ToggleButton) findViewById(R.id.mainscreens_gent_undercover_map_activity_testwalk_button);
		accuracyLabel = (TextView) findViewById(R.id.mainscreens_gent_undercover_map_activity_testwalk_accuracy_label);
		timerLabel = (TextView) findViewById(R.id.mainscreens_progressbar_timer_label);
		progressLine = (FrameLayout) findViewById(R.id.mainscreens_progressline);
		progressContainer = findViewById(R.id.mainscreens_gent_undercover_map_activity_progress_container);
		buttonCenterMap = findViewById(R.id.mainscreens_gent_undercover_map_activity_button_center);
		
		
        /////////////////////////////////////////////
        // TUTORIAL
        /////////////////////////////////////////////
        
		tutorialContainer = findViewById(R.id.mainscreens_gent_undercover_map_activity_tutorial_container);
		tutorialCurrentIcon = (ImageView) findViewById(R.id.popup_tutorial_current_icon_imageView);
		tutorialCurrentIconContainer = findViewById(R.id.popup_tutorial_current_icon_imageViewContainer);
		tutorialCurrentText = (TextView) findViewById(R.id.popup_tutorial_text);
		
		ImageButton tutorialOKButton = (ImageButton) findViewById(R.id.popup_tutorial_button_ok);
		TextView tutorialOKButtonText = (TextView) findViewById(R.id.popup_tutorial_button_ok_text);
		
		tutorialSpacer = (ProportionalView) findViewById(R.id.popup_tutorial_spacer);
		
		/////////////////////////////////////////////
        // RESTART & POSITION SEARCH
        /////////////////////////////////////////////
        
		buttonRestartContainer = findViewById(R.id.mainscreens_gent_undercover_map_activity_button_restart_container);
		ImageButton buttonRestart = (ImageButton) findViewById(R.id.mainscreens_gent_undercover_map_activity_button_restart);
		TextView buttonRestartText = (TextView) findViewById(R.id.mainscreens_gent_undercover_map_activity_button_restart_text);

		searchingForAccuratePositionContainer = findViewById(R.id.mainscreens_gent_undercover_map_activity_searching_for_accurate_position_container);
        
		//Listeners

		//testwalk button
		testWalkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				testWalkButtonClicked();
			}
		});

		//tutorial OK button
		tutorialOKButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorialStep++;
				showTutorialNextStep();
			}
		});
		
		//center map button
		buttonCenterMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				centerMapToPlayer();				
			}
		});
		
		//restart game button
		buttonRestart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				restartGame();				
			}
		});
		
        /////////////////////////////////////////////
        // TYPEFACES
        /////////////////////////////////////////////
		
		timerLabel.setTypeface(TypeFaces.exoBold());
		testWalkLabel.setTypeface(TypeFaces.exoBold());
		accuracyLabel.setTypeface(TypeFaces.exoBold());
		tutorialCurrentText.setTypeface(TypeFaces.exoDemiBold());
		tutorialOKButtonText.setTypeface(TypeFaces.exoDemiBold());
		buttonRestartText.setTypeface(TypeFaces.exoDemiBold());
        
		
        /////////////////////////////////////////////
        // INIT DATACONTROLLER & MAPVIEW
        /////////////////////////////////////////////
        
        try {
			dataController = GentUndercoverDataController.getCurrentDataController();
		} catch (DataControllerNotInitializedException e1) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			return;
		}
        
        // create a renderer for our MBTiles using some of the built in constants
		XYTileSource mbTilesRender = new XYTileSource("mbtiles", ResourceProxy.string.offline_mode, 1, 20, 256, ".png", "http://example.org/");// placeholder base url, the tiles come from the local MBTiles file
		
		DefaultResourceProxyImpl mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		// now create a simple offline tile provider, it needs a receiver registration,we'll create our own
		SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(this);
				
		File f = new File(dataController.getMapFileURI());
		IArchiveFile[] files = {MBTilesFileArchive.getDatabaseFileArchive(f)};		
		MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(simpleReceiver, mbTilesRender, files);
		MapTileProviderArray mProvider = new MapTileProviderArray(mbTilesRender,null, new MapTileModuleProviderBase[] {moduleProvider});			
		
		BoundingBoxE6 boundingBox = new BoundingBoxE6(
				dataController.getSettings().getMapBoundaryNorth(), 
				dataController.getSettings().getMapBoundaryEast(), 
				dataController.getSettings().getMapBoundarySouth(), 
				dataController.getSettings().getMapBoundaryWest());

		// map stuff
	    this.mapView = new BoundedMapView(this, 256, mResourceProxy, mProvider, null, boundingBox, dataController.getSettings().getMapMinZoomLevel() + 1, dataController.getSettings().getMapMaxZoomLevel());
	    mapView.setTileSource(mbTilesRender);
	    mapView.setBuiltInZoomControls(true);
	    mapView.setMultiTouchControls(true);
	    mapController = mapView.getController();
	    mapController.setCenter(new GeoPoint(dataController.getSettings().getMapBoundarySouth() + (dataController.getSettings().getMapBoundaryNorth() - dataController.getSettings().getMapBoundarySouth())/2.0, dataController.getSettings().getMapBoundaryWest() + (dataController.getSettings().getMapBoundaryEast() - dataController.getSettings().getMapBoundaryWest())/2.0));	    
	    mapController.setZoom(dataController.getSettings().getMapMinZoomLevel() + 1);
	    
	    mapViewContainer.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
	    testWalkContainer.bringToFront();			
		
		
        /////////////////////////////////////////////
        // START GAME LOGIC OR TUTORIAL OR GAME ENDED?
        /////////////////////////////////////////////
        
	    //init the single tap response for pois
		poiPressedListener = new POIPressedListener(this);
		
	    //check if tutorial needs to be shown, or the game has already ended
	    if (dataController.isShowTutorial()) {
	    	
	    	//start the tutorial
	    	dataController.setTutorialEnded(false);
	    	tutorialStep = 0;		    	
	    	showTutorialNextStep();		    	

	    } else if (dataController.getSettings().isGameEnded()) {
			
	    	//start showing the map with the user wherever he was, without setting targets or anything
			addGameEndedOverlayItemsToMap();
			
		} else {
	    
		    //show the current annotations
		    addOverlayItemsToMap();
		    
		    //start the method regarding target etc.
		    dataController.startGame();
		    				
		}
	    
	    /////////////////////////////////////////////
	    // STUFF FOR THE ADDITIONAL LAYOUT
	    /////////////////////////////////////////////
		
        //listen to location updates, and to new annotations
	    dataController.getLocationManager().addListener(this);
	    dataController.addListener(this);
		
		//do we use testwalk?
		testWalkContainer.setVisibility(View.GONE);
		testWalkLabel.setVisibility(View.GONE);
		
		//is the game ended?
		if (dataController.getSettings().isGameEnded()) {
			progressContainer.setVisibility(View.GONE);
			AppRater.app_launched(this);	
		} else {
			buttonRestartContainer.setVisibility(View.GONE);			
		}
		
		//force location updates receive
		Location currentLocation = dataController.getLocationManager().getCurrentLocation();						
		onLocationChanged(currentLocation);			
	    
	}
	
	//fire automatically when the activity comes to the foreground
	@Override
	public void onResume() {
		super.onResume();
		wl.acquire();
		
		checkGPSEnabled();
		
		positionAcquired = false;
		// Without a controller onCreate returned early and the timeout has no route to tell of.
		if (dataController != null) initTimer();
		setGuiToSearching(true);	
		
	}
	
	//fire automatically when user closes the app, and it gets hidden
	@Override
	public void onPause() {
		wl.release();
		
		positionAcquired = false;
		if (timer != null) timer.cancel();		

		super.onPause();	
	}
	
	//fire automatically when user closes the app, and it gets destroyed
	@Override
	public void onDestroy() {		
		
		//remove the listener, we won't be needing that anymore
		if (dataController != null) {
			dataController.getLocationManager().removeListener(this);
			dataController.removeListener(this);
		}
		
		//free memory
		unbindDrawables(layout);			
		System.gc();			
		super.onDestroy();	
	}
	
	//Disable BackButton
	@Override
	public void onBackPressed() {
		
	}
	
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
	
    private void unbindDrawables(View view) {
    	Logger.logDebug(this, TAG, 3, "unbinding drawables");
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();            
        }
    }
    
	
	////////////////////////////////////////
	//ONSCREEN BUTTONS
	////////////////////////////////////////
    
    /**
     * TestWalk button pressed: enables testwalk mode on the locationManager and shows/hides
     * the mapTouchOverlay for testwalking.
     */
	public void testWalkButtonClicked() {
		Logger.logDebug(TAG, 3,  "testwalk button clicked");
		boolean enabled = testWalkButton.isChecked();		
		enableTestWalk(enabled);
    }
	
	/**
	 * Enables or disables the testwalk mode.
	 * @param enabled
	 */
	protected void enableTestWalk(boolean enabled) {
		
		//set the testWalkEnabled field in the GentUndercoverLocationManager
		dataController.getLocationManager().setTestWalkEnabled(enabled);		
		
		//set the button to the right position
		testWalkButton.setChecked(enabled);
		
		//if enabling testwalk, add the mapTouchOverLay, otherwise remove it		
		if (enabled) {
			
			Logger.logDebug(TAG, 1, "TestWalk enabled");
			
			//create the mapTouchOverlay
			mapClickOverlay = new Overlay(this) {
				
				//we override the draw function, but with nothing inside so nothing drawn
				@Override
				protected void draw(Canvas c, MapView osmv, boolean shadow) {
				}				
				
				@Override
				public boolean onSingleTapUp(MotionEvent e, MapView mapView) {				
					Logger.logDebug(TAG, 2, "single tap up on map");
					
					//get the geopoint
					final GeoPoint gp = (GeoPoint) GentUndercoverMapActivity.this.mapView.getProjection().fromPixels(e.getRawX(), e.getRawY());
					
					//update last location of the location manager
					dataController.getLocationManager().testWalkUpdateLocation(gp.getLatitudeE6()/1E6, gp.getLongitudeE6()/1E6);
					
					//we returned false so any other listener can catch this event too
		    		return false;
				}
			};
			
			//add the mapTouchOverLay
			mapView.getOverlays().add(mapClickOverlay);
		
		//if disabling testwalk, remove the mapTouchOverLay and also delete the listener
		} else {
			
			Logger.logDebug(TAG, 1, "TestWalk disabled");
			
			//remove the mapTouchOverLay
			mapView.getOverlays().remove(mapClickOverlay);	
			mapClickOverlay = null;
			
		}		
	}		

	/**
	 * Zooms out to the maximum zoomlevel we want the player to see.
	 */
	public void zoomOutToMinLevel() {
		Logger.logDebug(TAG, 3, "zooming map out to min level");
		mapController.setZoom(dataController.getSettings().getMapMinZoomLevel() + 1);
	}
	
	/**
     * Shows the ClueSavedPopup layer.
     */
    public void openClueSavedPopup() {
    	Logger.logDebug(TAG, 4, "Showing Clue Saved Popup");
    	AudioUtil.sharedAudioUtil().playBundleAudio("open_tool", true);
    	
    	//remove currently showing clueSaved popup, if any
    	if (clueSavedPopup != null) {
    		clueSavedPopup.dismiss();
        	clueSavedPopup = null;
    	}
    	
    	//create clueSavedPopup
    	clueSavedPopup = new Dialog(this, R.style.seeThroughDialogStyle);		
		clueSavedPopupView  = LayoutInflater.from(this).inflate(R.layout.popup_clue_saved, null);
		clueSavedPopup.setContentView(clueSavedPopupView);
		
		TextView textView = (TextView) clueSavedPopup.findViewById(R.id.popup_clue_saved_text);
		
		//add the buttons and apply logic		
		ImageButton btnOk = (ImageButton) clueSavedPopup.findViewById(R.id.popup_clue_saved_button_ok);
		TextView btnOkText = (TextView) clueSavedPopup.findViewById(R.id.popup_clue_saved_button_ok_text);
		
		btnOk.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clueSavedPopup.dismiss();
		    	clueSavedPopup = null;
			}
		});
		
		//set the typefaces
		textView.setTypeface(TypeFaces.exoDemiBold());
		btnOkText.setTypeface(TypeFaces.exoDemiBold());
                
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(clueSavedPopup.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		clueSavedPopup.show();
		clueSavedPopup.getWindow().setAttributes(lp);
		
		//need to correctly template the height on some devices
		runOnUiThread(new Runnable() {
            public void run() {
            	clueSavedPopupView.invalidate();
            	View v = clueSavedPopup.findViewById(R.id.popup_clue_saved_linearlayout);
            	v.requestLayout();
            }
        });
    }
    
    /**
     * Closes all popups.
     */
    public void closeAllPopups() {
    	
    	//remove clueSavedPopup
    	if (clueSavedPopup != null) {
    		clueSavedPopup.dismiss();
        	clueSavedPopup = null;
    	}
    	
    	//remove tutorialPopup
    	if (tutorialContainer != null) {
    		tutorialContainer.setVisibility(View.GONE);
    	}
    	
    	//remove possible poi opup
    	if (poiPressedListener != null) {
    		poiPressedListener.closePopup();
    	}    	
    	
    }   
	
    
    /**
     * Starts a new game.
     */
    protected void restartGame() {		
		Logger.logDebug(TAG, 1, "button pressed: RESTART GAME");
				
		//go to a new instance of the start activity			
		Intent intent = new Intent(this, GentUndercoverGameStartActivity.class);
		startActivity(intent);		
		
	}
    
    /**
	 * Centers the map so the player is in the center.
	 */
	protected void centerMapToPlayer() {
		if (playerLastLocation != null) {
			mapController.animateTo(playerLastLocation.getLatitude(), playerLastLocation.getLongitude());
		}		
	}
    
    
     
	////////////////////////////////////////
	//OVERLAYS
	////////////////////////////////////////
	
    /**
     * Adds all the overlays/markers with actual locations to the map. This includes:
     * - The annotation of where you currently are
     * - The annotation of where you need to go to next
     * - Annotations of pois that are discovered
     */
	protected void addOverlayItemsToMap() {		
		Logger.logDebug(TAG, 1, "adding annotations to map");
		
		addPoiOverlayItemsToMap();
		addLocationOverlayItemsToMap();
    	addPlayerOverlayItemToMap();
    	
    	//update the progress indicator and the timer label
		updateProgressIndicator();
		timerLabel.setText(dataController.getTimeRemainingText());
		
	}
	
	/**
	 * Adds all the overlays/markers with actual locations to the map. This function is used
	 * when the game is ended, i.e. all locations have already been discovered. 
	 */
	private void addGameEndedOverlayItemsToMap() {		
		Logger.logDebug(TAG, 1, "adding annotations after game ended to map");
		
		addAllPoiOverlayItemsToMap();
    	addPlayerOverlayItemToMap();
    				
	}	
	
	/**
	 * Draws the marker for the next location where the player needs to go.
	 * @return boolean true if the annotation was added, false otherwise
	 */
	protected boolean addLocationOverlayItemsToMap() {
		
		final GentUndercoverLocation location = dataController.getNextLocation();
		if (location!=null) {
			
			//set the placemarker for the next destination
			Drawable nextLocationMarker = getResources().getDrawable(R.drawable.map_next_location_nodpi);

			//init the overlayItem
			GeoPoint nextLocationPoint = new GeoPoint(location.getCoordinateLat(), location.getCoordinateLng());
	 		OverlayItem nextLocationItem = new OverlayItem("nextLocationIcon", "nextLocationIcon", nextLocationPoint);
	 		nextLocationItem.setMarker(nextLocationMarker);
	 		//the location pin needs to be positioned with the bottom in the middle so the shadow works
	 		nextLocationItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
			
	 		//create a list of markers and add the one
			List<OverlayItem> nextLocationOverlayList = new ArrayList<OverlayItem>();
			nextLocationOverlayList.add(nextLocationItem);

			//empty listener on the markers
			OnItemGestureListener<OverlayItem> emptyOnItemGestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
				@Override
				public boolean onItemSingleTapUp(int index, OverlayItem item) {
					return false;
				}						
				@Override
				public boolean onItemLongPress(int index, OverlayItem item) {
					return false;
				}					
			};				

			nextLocationOverlayItem = new ItemizedIconOverlay<OverlayItem>(
					nextLocationOverlayList, 
					getResources().getDrawable(R.drawable.map_next_location_nodpi), 
					emptyOnItemGestureListener,
					new DefaultResourceProxyImpl(getApplicationContext()));

			//add the overlay to the map
			mapView.getOverlays().add(nextLocationOverlayItem);	
			return true;	
			
		} else {
			return false;
		}
	}	
	
	/**
	 * Add annotations on the map for all pois up till now.
	 * @return success
	 */
	protected boolean addPoiOverlayItemsToMap() {
		
		//get the list of pois
		ArrayList<GentUndercoverPoi> poiList = dataController.getPois();
		
		//create a list of markers
		List<OverlayItem> poiOverlayList = new ArrayList<OverlayItem>();
		for (GentUndercoverPoi poi : poiList) {
			//only show pois that are discovered
			if (poi.getLocationId() <= dataController.getLastVisitedLocationId()) {
				
				//set the placemarker for the poi
				Drawable poiMarker = getResources().getDrawable(R.drawable.map_poi_icon_nodpi);
	
				//init the overlayItem
				GeoPoint poiPoint = new GeoPoint(poi.getCoordinateLat(), poi.getCoordinateLng());
				OverlayItem poiItem = new OverlayItem(poi.getPoiName(), poi.getPoiDescription(), poiPoint);
				poiItem.setMarker(poiMarker);
				//the pois need to be positioned with the center in the middle, because its more like an annotation
				poiItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
				
				//add the marker to the list
				poiOverlayList.add(poiItem);			
				
			}
		}

		//create the overlayItem
		ItemizedIconOverlay<OverlayItem> poiOverlayItem = new ItemizedIconOverlay<OverlayItem>(
				poiOverlayList, 
				getResources().getDrawable(R.drawable.map_next_location_nodpi), 
				poiPressedListener,
				new DefaultResourceProxyImpl(getApplicationContext()));

		//add the overlay to the map
		mapView.getOverlays().add(poiOverlayItem);	
		return true;	
	}		
	
	
	/**
	 * Add annotations on the map for pois of a certain location.
	 * @param locationId
	 * @return success
	 */
	protected boolean addPoiOverlayItemToMapForLocation(int locationId) {
		
		//get the list of pois
		ArrayList<GentUndercoverPoi> poiList = dataController.getPois();
		
		//create a list of markers for all the required pois
		List<OverlayItem> poiOverlayList = new ArrayList<OverlayItem>();
		for (GentUndercoverPoi poi : poiList) {
			
			//only take the pois of this location
			if (poi.getLocationId() == locationId) {			
					
					//set the placemarker for the poi
					Drawable poiMarker = getResources().getDrawable(R.drawable.map_poi_icon_nodpi);
		
					//init the overlayItem
					GeoPoint poiPoint = new GeoPoint(poi.getCoordinateLat(), poi.getCoordinateLng());
					OverlayItem poiItem = new OverlayItem(poi.getPoiName(), poi.getPoiDescription(), poiPoint);
					poiItem.setMarker(poiMarker);
					//the pois need to be positioned with the center in the middle, because its more like an annotation
					poiItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
					
					//add the marker to the list
					poiOverlayList.add(poiItem);										
			}
		}
	
		//create the overlayItem
		ItemizedIconOverlay<OverlayItem> poiOverlayItem = new ItemizedIconOverlay<OverlayItem>(
				poiOverlayList, 
				getResources().getDrawable(R.drawable.map_poi_icon_nodpi), 
				poiPressedListener,
				new DefaultResourceProxyImpl(getApplicationContext()));
	
		//add the overlay to the map
		mapView.getOverlays().add(poiOverlayItem);	
		return true;	
	}	
	
	
	/**
	 * Add annotations on the map for ALL pois when ENDING THE GAME
	 */
	private void addAllPoiOverlayItemsToMap() {
		
		//get the list of pois
		ArrayList<GentUndercoverPoi> poiList = dataController.getPois();
		
		//create a list of markers
		List<OverlayItem> poiOverlayList = new ArrayList<OverlayItem>();
		for (GentUndercoverPoi poi : poiList) {					
			
			//set the placemarker for the poi
			Drawable poiMarker = getResources().getDrawable(R.drawable.map_poi_icon_nodpi);
			
			//init the overlayItem
			GeoPoint poiPoint = new GeoPoint(poi.getCoordinateLat(), poi.getCoordinateLng());
			OverlayItem poiItem = new OverlayItem(poi.getPoiName(), poi.getPoiDescription(), poiPoint);
			poiItem.setMarker(poiMarker);
			//the pois need to be positioned with the center in the middle, because its more like an annotation
			poiItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			
			//add the marker to the list
			poiOverlayList.add(poiItem);		
			
		}

		//create the overlayItem
		ItemizedIconOverlay<OverlayItem> poiOverlayItem = new ItemizedIconOverlay<OverlayItem>(
				poiOverlayList, 
				getResources().getDrawable(R.drawable.map_next_location_nodpi), 
				poiPressedListener,
				new DefaultResourceProxyImpl(getApplicationContext()));

		//add the overlay to the map
		mapView.getOverlays().add(poiOverlayItem);	
		
	}	
		
	/**
	 * Adds the annotation for the current player location.
	 * @return success
	 */
	protected boolean addPlayerOverlayItemToMap() {
		
		//set a dummy starting location
		GeoPoint center = new GeoPoint(dataController.getSettings().getMapBoundarySouth() + (dataController.getSettings().getMapBoundaryNorth() - dataController.getSettings().getMapBoundarySouth())/2.0, dataController.getSettings().getMapBoundaryWest() + (dataController.getSettings().getMapBoundaryEast() - dataController.getSettings().getMapBoundaryWest())/2.0);		

		// create list item with start symbol
		Drawable playerMarker = getResources().getDrawable(R.drawable.map_current_player_icon_nodpi);

		OverlayItem playerItem = new OverlayItem("playerIcon", "playerIcon", center);
		playerItem.setMarker(playerMarker);
		//this icon needs to be positioned with the bottom in the middle so the shadow works
		playerItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		
		List<OverlayItem> playerOverlayList = new ArrayList<OverlayItem>();
		playerOverlayList.add(playerItem);

		// create the start symbol layer		
		playerOverlayItem = new ItemizedIconOverlay<OverlayItem>(
				playerOverlayList, 
				getResources().getDrawable(R.drawable.map_current_player_icon_nodpi), 
				BoundedMapView.emptyOnItemGestureListener,				
				new DefaultResourceProxyImpl(getApplicationContext()));

		// add start symbol to the map
		mapView.getOverlays().add(playerOverlayItem);
		return true;

	}
	
	
	////////////////////////////////////////
	//TUTORIAL
	////////////////////////////////////////
	
	/** The tutorial step. */
	protected int tutorialStep;
	
	/**
	 * Shows the next step in the tutorial
	 */
	protected void showTutorialNextStep() {
		
		if (dataController.getSettings().isGameEnded()) {
			
			tutorialContainer.setVisibility(View.GONE);			
			dataController.setTutorialEnded(true);
			
		} else {
		
			//last step, end the tutorial
			if (tutorialStep >= 4) {
				
				tutorialContainer.setVisibility(View.GONE);			
				dataController.setTutorialEnded(true);
				
				//and make sure the game can be started!
				dataController.startGame();
				
			} else {
				
				//show the layer
				tutorialContainer.setVisibility(View.VISIBLE);
				
				if (tutorialStep == 0) {
					tutorialCurrentIcon.setImageResource(R.drawable.map_current_player_icon);				
					tutorialCurrentText.setText("Dit ben jij. Dit icoontje beweegt mee als je wandelt");
				} else if (tutorialStep == 1) {
					tutorialSpacer.setRatio(3f);
					tutorialCurrentIcon.setImageResource(R.drawable.map_next_location_icon);				
					tutorialCurrentText.setText("Dit zijn sporen die de criminelen hebben achtergelaten. Ga er heen!");
				} else if (tutorialStep == 2) {
					tutorialSpacer.setRatio(3.5f);
					tutorialCurrentIcon.setImageResource(R.drawable.map_poi_location_icon);				
					tutorialCurrentText.setText("Dit zijn interessante locaties. Klik op het icoon voor meer informatie.");
				} else if (tutorialStep == 3) {
					tutorialSpacer.setVisibility(View.GONE);	
					tutorialCurrentIconContainer.setVisibility(View.GONE);
					tutorialCurrentText.setText("Via deze vaste onderste balk zie je hoeveel tijd je nog over hebt, en hoe ver je ongeveer al zit in het spel.");					
				}
				
			}
		}
		
	}
	
	
	////////////////////////////////////////
	//INTERFACE IMPLEMENTATIONS
	////////////////////////////////////////
	
	
	@Override
	public void nextLocationUpdated() {
		//we have to delete the old next location layer, and create a new one
		if (nextLocationOverlayItem != null) {
			nextLocationOverlayItem.removeAllItems();
			nextLocationOverlayItem = null;
		}
		
		addLocationOverlayItemsToMap();
		addPoiOverlayItemToMapForLocation(dataController.getLastVisitedLocationId());
		
		//re-add playerOverlayItem so it is drawn on top
		mapView.getOverlays().remove(playerOverlayItem);
		mapView.getOverlays().add(playerOverlayItem);
    
	}
		
	@Override
	public void openToolNextLocation() {
		//close all popups that might still be open
		closeAllPopups();
		
	}	

	//Update progresBar
	@Override
	public void updateProgressIndicator() {	
		
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, dataController.getProgressPercentage());	
				progressLine.setLayoutParams(params);
				progressLine.invalidate();		
			}
		});
	}
	
	//Update timerLabel
	@Override
	public void updateTimeIndicator() {		
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {				
				timerLabel.setText(dataController.getTimeRemainingText());		
			}
		});		
	}
	
	//The time is up
	@Override
	public void timeUp() {	   
		
		//To remove all the location overlays from the map
		if (nextLocationOverlayItem != null) {
			nextLocationOverlayItem.removeAllItems();
			nextLocationOverlayItem = null;
		}

		//not sure if nessecary to update ui on main thread
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			public void run() {				
				timerLabel.setText("");
			}
		});
	}

	
	@Override
	public void tutorialEnded() {
		//show the markers again
		addOverlayItemsToMap();
		
		positionAcquired = false;
		initTimer();
		setGuiToSearching(true);	
		
		//force location updates receive
		Location currentLocation = dataController.getLocationManager().getCurrentLocation();
		onLocationChanged(currentLocation);
	}
	
	/**
	 * Sets the zoom level and focus on the current location
	 */
	@Override
	public void mapGameZoomLevelChanged() {		
		mapController.setZoom(dataController.getMapGameZoomLevel());	    
	    mapController.setCenter(new GeoPoint(dataController.getCurrentLocation()));
	}
	
	/**
	 * Updates the player marker and the accuracy label, and checks for an accurate position.
	 */
	@Override
	public void onLocationChanged(Location location) {		
	
		this.playerLastLocation = location;

		if (location != null) {
			
			//draw the location on the map
			drawPlayerLocationMarker();		
			
			//update the accuracy label		
			accuracyLabel.setText(location.getAccuracy() + " m");
			
			//check for accurate position
			if (!positionAcquired) {				
				Logger.logDebug(TAG, 3, "Got new location with accurancy=" + location.getAccuracy());					
				if (location.getAccuracy() < GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_DESIRED_ACCURANCY) accuratePositionAcquired();
			}
					
		}		
	
	} 

	
	@Override
	public void onHeadingChanged(float heading) {
	}
	
	
	
	////////////////////////////////////////
	//HELPER FUNCTIONS
	////////////////////////////////////////
		
	
	/**
	 * Draws the player marker on the map, rotated to the bearing of the last location.
	 */
	protected void drawPlayerLocationMarker() {
		
		//draw player icon		
		if (playerOverlayItem != null && playerLastLocation != null) {			
			GeoPoint point = new GeoPoint(playerLastLocation.getLatitude(), playerLastLocation.getLongitude());
			
			//delete all items
			playerOverlayItem.removeAllItems();
			
			//recreate player marker
			BitmapDrawable playerMarker =  (BitmapDrawable)getResources().getDrawable(R.drawable.map_current_player_icon_nodpi);
			playerMarker = ResourcesUtil.rotateDrawable(playerMarker, (int)playerLastLocation.getBearing(), getResources());

			OverlayItem playerItem = new OverlayItem("playerIcon", "playerIcon", point);
			playerItem.setMarker(playerMarker);
			playerItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
			playerOverlayItem.addItem(playerItem);			
			mapView.postInvalidate();		
			
		}				
	}		
	
	protected void checkGPSEnabled() {
		if (!isGPSEnabled()) {
			
			runOnUiThread(new Runnable() {				
				public void run() {

					ViewUtil.showYesNoPopup("GPS Uitgeschakeld", "GPS is vereist om Gent Undercover te spelen. Wil je deze nu inschakelen?", GentUndercoverMapActivity.this, new PopupYesNoClosedListener() {						
						public void OnPopupClosed(boolean yes) {
							
							if (yes) {
								
								startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						        
							}
							
						}
					});
					
				}
			});
			
		}
	}
	

	/**
	 * Initializes the GPS timer.
	 */
	protected void initTimer() {
		
		Logger.logDebug(TAG, 3, "Start time out timer");
		if (timer!=null) timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {

		    	//check for timer called while still locating		    	
		        onTimerFinished();
		    }
		}, GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_TIMEOUT_TIME);
	}	
	
	/**
	 * Called when input from the GPS is lacking for 2 minutes.
	 */
	protected void onTimerFinished() {
				
	    if (positionAcquired) {
	        	
	        	Logger.logDebug(TAG, 1, "Timed out, but accurate position was already acquired");
	    
	    } else {
	        	    
	        	Logger.logDebug(TAG, 1, "Timed out while trying to get accurate position");		
			
	        	AudioUtil.sharedAudioUtil().playBundleAudio("open_tool");
	        	
	        	final String popupText;
		        if (dataController.getRoute() == 1) popupText = "Er kan geen accurate GPS-positie ontvangen worden. Controleer of de GPS van je toestel aan staat, of begeef je naar een open gebied.\n\nGa eventueel aan het gravensteen staan en connecteer met de gratis WIFI om zo sneller een GPS-positie te krijgen.";
		        else popupText = "Er kan geen accurate GPS-positie ontvangen worden. Controleer of de GPS van je toestel aan staat, of begeef je naar een open gebied.\n\nGa eventueel binnen in de Sint-Pietersabdij en connecteer met de gratis WIFI om zo sneller een GPS-positie te krijgen.";
		        
				runOnUiThread(new Runnable() {				
					public void run() {				
						ViewUtil.showOKPopup("GEEN ACCURATE POSITIE", popupText, GentUndercoverMapActivity.this);
					}
				});
		    
				//restart the timer
				this.initTimer();
			
			}
	    
	}
	
	/**
	 * Called when an accurate position is aquired, i.e. accuracy smaller than 100m.
	 */
	protected void accuratePositionAcquired() {
		
		if (!positionAcquired && isGPSEnabled()) {
			
			Logger.logDebug(TAG, 3, "Accurate position acquired");
			setGuiToSearching(false);			
			positionAcquired = true;
			
    	}
	}
	
	
	/**Checks if the GPS is enabled or not.
	 * @return boolean GPS enabled or not
	 */
	private boolean isGPSEnabled() {
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);		
	}
	
	
	/**Shows or hides the searching-for-accurate-position indicator.
	 * @param searching
	 */
	private void setGuiToSearching(boolean searching) {
		
		if (searchingForAccuratePositionContainer!=null) {
	    	if (searching) {
	    		searchingForAccuratePositionContainer.setVisibility(View.VISIBLE);
	    		Logger.logDebug(TAG, 3, "Setting GUI to SEARCHING for accurate position");
	    	} else {
	    		searchingForAccuratePositionContainer.setVisibility(View.GONE);
	    		Logger.logDebug(TAG, 3, "Setting GUI to FOUND accurate position");
	    	}
	    }
		
	}
	
	
}
