/*
 * Shows a full-screen, non-dismissable pause screen that reuses the map layout to display an
 * offline map. onCreate holds a screen-bright wake lock, reads the map file and boundary from the
 * shared data controller, and builds a map view that draws tiles only from that MBTiles archive,
 * centred on the boundary at the starting zoom. The wake lock is taken again on resume and
 * released on pause. Analytics sessions follow start and stop, and onDestroy detaches drawables
 * and child views from the layout.
 */
package com.zalvino.gentundercover.mainscreens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.views.BoundedMapView;

import java.io.File;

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

public class GentUndercoverPauseActivity extends Activity {

	///////////////////////////////////////////////////////////////////////
	// Static Fields
	///////////////////////////////////////////////////////////////////////

	// TAG
	protected static final String TAG = GentUndercoverPauseActivity.class.getSimpleName();

	///////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////

	// Layout
	protected View layout;
	
	// Map View
	protected BoundedMapView mapView;
	
	// Map controller
	protected MapController mapController;
	
	// Data controller
	protected GentUndercoverDataController dataController;

	// Container of map view and overlay
	protected FrameLayout mapViewContainer;
	
	// Test walk container
	protected LinearLayout testWalkContainer;
	
	// Wakelock
	protected PowerManager.WakeLock wl;
	
	///////////////////////////////////////////////////////////////////////
	// Initialize
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Wake lock: don't let screen dim
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-bright wake lock keeps the screen on at full brightness while it is held.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		// Acquired in both onCreate and onResume, released once in onPause
		wl.setReferenceCounted(false);
		// With reference counting off, repeated acquire calls do not stack, so the single release
		// in onPause frees the lock.
		wl.acquire();
		
		// Use fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window changes happen before setContentView; requestWindowFeature throws if called
		// after the content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Show view
		setContentView(R.layout.mainscreens_gent_undercover_map_activity);
		layout = findViewById(R.id.mainscreens_gent_undercover_map_activity_layout);
		mapViewContainer = (FrameLayout)findViewById(R.id.mainscreens_gent_undercover_map_activity_map_view_container);
		// These views belong to the map layout and are hidden further down, since the pause screen
		// has no use for them.
		testWalkContainer = (LinearLayout)findViewById(R.id.mainscreens_gent_undercover_map_activity_testwalk_container);
		
		// Get data controller
		try {
			dataController = GentUndercoverDataController.getCurrentDataController();
		}
		catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			// Without a controller no map is built, but the layout was already set, so onDestroy
			// still has a view to unbind.
			return;
		}
		
		// Offline MBTiles tile source
		XYTileSource mbTilesRender = new XYTileSource("mbtiles", ResourceProxy.string.offline_mode, 1, 20, 256, ".png", "http://example.org/");
		DefaultResourceProxyImpl mResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(this);

		// The controller supplies the path of the MBTiles database opened here.
		File mapFile = new File(dataController.getMapFileURI());
		IArchiveFile[] files = { MBTilesFileArchive.getDatabaseFileArchive(mapFile) };
		MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(simpleReceiver, mbTilesRender, files);
		MapTileProviderArray mProvider = new MapTileProviderArray(mbTilesRender, null, new MapTileModuleProviderBase[] { moduleProvider });
		// BoundingBoxE6 takes its edges in north, east, south, west order, and each value is read
		// from the settings.
		BoundingBoxE6 boundingBox = new BoundingBoxE6(dataController.getSettings().getMapBoundaryNorth(), dataController.getSettings().getMapBoundaryEast(), dataController.getSettings().getMapBoundarySouth(), dataController.getSettings().getMapBoundaryWest());
		// The minimum zoom passed in is the settings minimum plus one, the same value used as the
		// starting zoom further down.
		mapView = new BoundedMapView(this, 256, mResourceProxy, mProvider, null, boundingBox, dataController.getSettings().getMapMinZoomLevel() + 1, dataController.getSettings().getMapMaxZoomLevel());
		mapView.setTileSource(mbTilesRender);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);

		// Map controller
		mapController = mapView.getController();
		// Centre is the midpoint of each span: with south 51.0 and north 51.1 the latitude is 51.0
		// + 0.1/2 = 51.05, and longitude is found the same way from west and east.
		mapController.setCenter(new GeoPoint(dataController.getSettings().getMapBoundarySouth() + (dataController.getSettings().getMapBoundaryNorth()-dataController.getSettings().getMapBoundarySouth())/2.0, dataController.getSettings().getMapBoundaryWest() + (dataController.getSettings().getMapBoundaryEast()-dataController.getSettings().getMapBoundaryWest())/2.0));
		mapController.setZoom(dataController.getSettings().getMapMinZoomLevel() + 1);

		// Add to layout
		mapViewContainer.addView(mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1));
		
		// Hide
		testWalkContainer.setVisibility(View.INVISIBLE);
		// The test walk area is made INVISIBLE and keeps its space, while GONE removes the restart
		// button from the layout entirely.
		findViewById(R.id.mainscreens_gent_undercover_map_activity_button_restart_container).setVisibility(View.GONE);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Taking the lock again here restores it after onPause released it.
		wl.acquire();
	}

	@Override
	public void onPause() {
		// Releasing before super means the screen may dim as soon as the activity stops being in
		// front.
		wl.release();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Detaching drawables and child views lets the map and other views be collected, and
		// System.gc only requests a collection.
		unbindDrawables(layout);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back presses are swallowed, so this screen cannot be closed with the back button.
	 */
	@Override
	public void onBackPressed() {
		// disable the back button
		return;
	}

	@Override
	public void onStart()
	{
		// apply flurry
		super.onStart();
		// The analytics session opens in onStart and closes in onStop, so it spans exactly the
		// visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		// apply flurry
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	///////////////////////////////////////////////////////////////////////
	// Helpers
	///////////////////////////////////////////////////////////////////////

	/**
	 * Unbind drawables
	 * @param view
	 */
	private void unbindDrawables(View view) {
		Logger.logDebug(this, TAG, 3, "unbinding drawables");
		if (view.getBackground() != null) {
			// Clearing the callback stops the background drawable from keeping a reference to its
			// view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are unbound recursively before removeAllViews, since after removal the loop
			// would find no children to visit.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
