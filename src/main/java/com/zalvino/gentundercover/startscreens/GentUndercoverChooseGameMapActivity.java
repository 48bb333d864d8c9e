/*
 * Shows the route's offline map with the points of interest reached so far and the start location.
 * The continue buttons stay disabled until an accurate position arrives while GPS is on. Location
 * updates come from the data controller's location manager, which this activity joins in onResume
 * and leaves in onPause. Each update moves the player marker, but the first update after creation
 * is skipped for the accuracy test. A timeout timer, started on resume, shows a popup and rearms
 * itself while no accurate fix has been found.
 */
package com.zalvino.gentundercover.startscreens;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverLocationManagerListener;
import com.zalvino.gentundercover.model.GentUndercoverPoi;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.POIPressedListener;
import com.zalvino.gentundercover.util.PopupYesNoClosedListener;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;
import com.zalvino.gentundercover.views.BoundedMapView;

import java.io.File;
import java.util.ArrayList;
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
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class GentUndercoverChooseGameMapActivity extends FullScreenActivityBase implements GentUndercoverLocationManagerListener {
	protected static final String TAG = GentUndercoverChooseGameMapActivity.class.getSimpleName();
	
	protected GentUndercoverDataController dataController;
	
	protected BoundedMapView mapView;
	/**
	 * Overlay of the current player marker. It stays null until the first location update and is
	 * replaced on every update.
	 */
	protected ItemizedIconOverlay<OverlayItem> playerMarker;
	protected POIPressedListener poiPressedListener;
	/**
	 * Only one timer is live at a time, because initTimer cancels the previous one. onPause
	 * cancels it but leaves the field set.
	 */
	protected Timer timer;
	
	private View waitingView;
	private TextView startText;
	
	private ImageButton start;
	private ImageButton next;
	
	/**
	 * Becomes true once an accurate fix arrives while GPS is enabled, and is cleared in onPause so
	 * that each resume searches again.
	 */
	private boolean positionAcquired;
	
	// the first location update is the last known position and is not used to judge accuracy
	private boolean updateIsLastKnownPosition = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.startscreens_gent_undercover_choose_game_map_activity);
		
		layout = findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_layout);
        walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());
        
        // If no controller exists, the activity finishes before any map or button setup takes
        // place.
        try {
			dataController = GentUndercoverDataController.getCurrentDataController();
		} catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Could not get datacontroller");
			finish();
			return;
		}
		
		poiPressedListener = new POIPressedListener(this);
		
		// The map has to exist before the two marker methods run, since both of them draw on
		// mapView.
		mapView = addMapView((FrameLayout)findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_map_container));
		addMarkerPOIs();
		// Added after the POI markers. It also recentres the map on the start location, which
		// overrides the boundary midpoint set in addMapView.
		addMarkerStartLocation();
		mapView.invalidate();
		start = (ImageButton)findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_button_start);
		next = (ImageButton)findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_button_next);
        
        View.OnClickListener nextClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				nextBtnClicked();
			}
		};
		// Both buttons share one listener, so either of them opens the explanation video.
		start.setOnClickListener(nextClickListener);
		next.setOnClickListener(nextClickListener);

        View backButton = findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backBtnClicked();
			}
		});
        
        waitingView = findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_button_start_not_ready);
        startText = (TextView)findViewById(R.id.startscreens_gent_undercover_choose_game_map_activity_button_start_ready);
        
		// Has to come after the four views above are looked up, since setGuiToSearching uses all
		// of them.
		setGuiToSearching(true);
		
		
		// Only prompts the user. Nothing waits for the answer, and later fixes are still checked
		// through isGPSEnabled.
		checkGPSEnabled();
	}
	
	protected void checkGPSEnabled()
	{
		if(!isGPSEnabled())
		{
			// Show popup
			runOnUiThread(new Runnable(){
				public void run(){
					ViewUtil.showYesNoPopup("GPS Uitgeschakeld",
							"GPS is vereist om Gent Undercover te spelen. Wil je deze nu inschakelen?",
							GentUndercoverChooseGameMapActivity.this,
							new PopupYesNoClosedListener(){
								public void OnPopupClosed(boolean yes) {
									// Only a yes opens the system location settings. A no leaves
									// the buttons disabled, because accuratePositionAcquired
									// requires GPS to be enabled.
									if(yes)
										startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ));
								}
					});
				}
			});
		}
	}
	
	protected void nextBtnClicked()
	{
		Logger.logDebug(TAG, 3, "Next Button clicked");
		startActivity(new Intent(this, GentUndercoverExplanationVideoActivity.class));
	}
	
	protected void addMarkerPOIs()
	{
		Drawable poiMarker = getResources().getDrawable(R.drawable.map_poi_icon_nodpi);
		ArrayList<GentUndercoverPoi> poiList = dataController.getPois();
		for(GentUndercoverPoi poi : poiList) {
			// Only POIs up to the last visited location id are drawn. For example, with a last
			// visited id of 3, POIs at locations 1 to 3 appear and location 4 does not.
			if(poi.getLocationId() <= dataController.getLastVisitedLocationId())
			{
				mapView.addMarkerToMap(poi.getCoordinateLng(),
						poi.getCoordinateLat(),
						poiMarker,
						poi.getPoiName(),
						poi.getPoiDescription(),
						OverlayItem.HotspotPlace.BOTTOM_CENTER,
						poiPressedListener,
						getApplicationContext());
			}
		}
	}
	
	protected void addMarkerStartLocation()
	{
		GentUndercoverLocation startLocation = dataController.getFirstLocation();

		// The cast requires this resource to decode as a bitmap drawable.
		BitmapDrawable startLocationMarker = (BitmapDrawable)getResources().getDrawable(R.drawable.map_start_location_icon_nodpi);
		mapView.addMarkerToMap(startLocation.getCoordinateLng(),
				startLocation.getCoordinateLat(),
				startLocationMarker,
				"Start Location",
				"",
				OverlayItem.HotspotPlace.BOTTOM_CENTER,
				BoundedMapView.emptyOnItemGestureListener,
				getApplicationContext());
		
		MapController mapController = mapView.getController();
		mapController.setCenter(new GeoPoint(startLocation.getCoordinateLat(), startLocation.getCoordinateLng()));
	}
	
	protected void setGuiToSearching(boolean searching)
	{
		// true disables both buttons and shows the waiting view; false enables them and shows the
		// start text instead.
		if(searching)
		{
			Logger.logDebug(TAG, 3, "Change GUI: disable buttons");
			start.setEnabled(false);
			next.setEnabled(false);
			
			waitingView.setVisibility(View.VISIBLE);
			startText.setVisibility(View.GONE);
		}
		else
		{
			Logger.logDebug(TAG, 3, "Change GUI: enable buttons");
			start.setEnabled(true);
			next.setEnabled(true);
			
			waitingView.setVisibility(View.GONE);
			startText.setVisibility(View.VISIBLE);			
		}
	}
	
	/**
	 * Any earlier timer is cancelled first, so only one timeout is ever pending.
	 */
	protected void initTimer()
	{
		Logger.logDebug(TAG, 3, "Start time out timer");
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				onTimerFinished();
			}
		};
		// Fires once after the constant delay, on the Timer's own background thread rather than
		// the UI thread.
		timer.schedule(task, GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_TIMEOUT_TIME);
	}
	
	protected void onTimerFinished()
	{
		// An accurate fix that arrived before the timeout makes this call do nothing, and no new
		// timer is armed.
		if(positionAcquired)
		{
			Logger.logDebug(TAG, 1, "Timed out, but accurate position was already acquired");
		}
		else
		{
			Logger.logDebug(TAG, 1, "Timed out while trying to get accurate position");
			AudioUtil.sharedAudioUtil().playBundleAudio("open_tool");
			
			String popupMessage = "";
			// Route 1 gets one hint location and every other route gets another. The first
			// paragraph is the same in both messages.
			if(dataController.getRoute() == 1)
				popupMessage = "Er kan geen accurate GPS-positie ontvangen worden. Controleer of de GPS van je toestel aan staat, of begeef je naar een open gebied.\n\nGa eventueel aan het gravensteen staan en connecteer met de gratis WIFI om zo sneller een GPS-positie te krijgen.";
			else
				popupMessage = "Er kan geen accurate GPS-positie ontvangen worden. Controleer of de GPS van je toestel aan staat, of begeef je naar een open gebied.\n\nGa eventueel binnen in de Sint-Pietersabdij en connecteer met de gratis WIFI om zo sneller een GPS-positie te krijgen.";
			
			final String fPopupMessage = popupMessage;
			// This method runs on the timer thread, so the popup is posted to the UI thread.
			runOnUiThread(new Runnable(){
				public void run(){
					ViewUtil.showOKPopup("GEEN ACCURATE POSITIE", fPopupMessage, GentUndercoverChooseGameMapActivity.this);
				}
			});
			
			// Rearms the timer, so the popup repeats once per timeout period until a fix arrives
			// or onPause cancels the timer.
			initTimer();
		}
	}
	
	protected BitmapDrawable getRotatedPlayerDrawable(Location location)
	{
		BitmapDrawable playerMarker = (BitmapDrawable)getResources().getDrawable(R.drawable.map_current_player_icon_nodpi);
		// The bearing is truncated to whole degrees, so 359.7 becomes 359.
		BitmapDrawable rotatedPlayerMarker = ResourcesUtil.rotateDrawable(playerMarker,
				(int)location.getBearing(),
				getResources());
		return rotatedPlayerMarker;
	}
	
	protected BoundedMapView addMapView(FrameLayout container)
	{
		// Describes 256-pixel PNG tiles for zoom levels 1 to 20. The only provider given below is
		// the file archive, so tiles are read from the local MBTiles file.
		XYTileSource mbTilesRender = new XYTileSource("mbtiles", ResourceProxy.string.offline_mode, 1, 20, 256, ".png", "http://example.org/");
		DefaultResourceProxyImpl mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		
		SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(this);
		
		File f = new File(dataController.getMapFileURI());
		IArchiveFile[] files = { MBTilesFileArchive.getDatabaseFileArchive(f) };
		MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(simpleReceiver, mbTilesRender, files);
		MapTileProviderArray mProvider = new MapTileProviderArray(mbTilesRender, null, new MapTileModuleProviderBase[] { moduleProvider });
		
		// The boundary is passed in north, east, south, west order and limits the map to the
		// route's area.
		BoundingBoxE6 boundingBox = new BoundingBoxE6(dataController.getSettings().getMapBoundaryNorth(), dataController.getSettings().getMapBoundaryEast(), dataController.getSettings().getMapBoundarySouth(), dataController.getSettings().getMapBoundaryWest());
		
		// The minimum zoom is one above the configured minimum, and the starting zoom set below
		// uses that same value.
		BoundedMapView mapView = new BoundedMapView(this, 256, mResourceProxy, mProvider, null, boundingBox, dataController.getSettings().getMapMinZoomLevel()+1, dataController.getSettings().getMapMaxZoomLevel());
		mapView.setTileSource(mbTilesRender);
		
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		
		MapController mapController = mapView.getController();
 		// The centre is the midpoint of the boundary, south + (north - south) / 2. For example,
 		// south 10 and north 20 give 15; longitude is worked out the same way from west and east.
 		mapController.setCenter(new GeoPoint(dataController.getSettings().getMapBoundarySouth() + ((dataController.getSettings().getMapBoundaryNorth() - dataController.getSettings().getMapBoundarySouth()) / 2.0),
 												dataController.getSettings().getMapBoundaryWest() + ((dataController.getSettings().getMapBoundaryEast() - dataController.getSettings().getMapBoundaryWest()) / 2.0)));
 				mapController.setZoom(dataController.getSettings().getMapMinZoomLevel()+1);
		
 		container.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, 1));
 		return mapView;
	}
	
	protected void accuratePositionAcquired()
	{
		// The guard means the sound and the GUI change happen at most once per resume.
		if(!positionAcquired)
		{
			// With GPS off, even an accurate fix is ignored and the flag stays false, so later
			// updates try again.
			if(isGPSEnabled())
			{
				Logger.logDebug(TAG, 3, "Accurate position acquired");
				AudioUtil.sharedAudioUtil().playBundleAudio("open_tool");
				setGuiToSearching(false);
				positionAcquired = true;
			}
		}
	}
	
	private boolean isGPSEnabled()
	{
		// LOCATION_SERVICE is the static Context constant, reached here through the instance.
		LocationManager manager = (LocationManager)getSystemService(this.LOCATION_SERVICE );
		return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	protected void updatePlayerPositionOnMap(Location location)
	{
		if(mapView != null)
		{
			// The previous marker is removed before the new one is added, so at most one player
			// marker is shown.
			mapView.removeMarker(playerMarker);
			BitmapDrawable playerLocationMarker = getRotatedPlayerDrawable(location);
			// The returned overlay is kept so the next update can remove it.
			playerMarker = mapView.addMarkerToMap(location.getLongitude(),
							location.getLatitude(),
							playerLocationMarker,
							"Player",
							"",
							OverlayItem.HotspotPlace.CENTER,
							BoundedMapView.emptyOnItemGestureListener,
							getApplicationContext());
			mapView.invalidate();
		}
	}
	
	@Override
	protected void backBtnClicked()
	{
		finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setGuiToSearching(true);
		initTimer();
		// The listener is registered after the timer starts, so location updates then drive both
		// the marker and the flag.
		dataController.getLocationManager().addListener(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Reset so that after a pause the next resume disables the buttons and waits for a fresh
		// fix.
		positionAcquired = false;
		dataController.getLocationManager().removeListener(this);
		// Stops any pending timeout, so no popup appears while the screen is paused.
		if(timer != null){
			timer.cancel();
		}
	}

	public void onLocationChanged(Location location) {
		// first, update
		updatePlayerPositionOnMap(location);
			
		// The marker has already moved for this update; only the accuracy test is skipped. The
		// flag never returns to true, so only the first update after creation is skipped, not the
		// first after each resume.
		if(updateIsLastKnownPosition)
		{
			Logger.logDebug(TAG, 3, "Ignore first location update");
			updateIsLastKnownPosition = false;
		}
		else
		{
			Logger.logDebug(TAG, 3, "Got new location with accurancy=" + location.getAccuracy());
			// positions within 100 m are considered accurate
			if(location.getAccuracy() < GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_DESIRED_ACCURANCY){
				accuratePositionAcquired();
			}
		}
	}

	/**
	 * Headings are ignored; the player marker's rotation comes from the location's bearing
	 * instead.
	 */
	public void onHeadingChanged(float heading) {
	}
	
}
