/*
 * Runs a radar screen that guides the player from the next route location toward a target
 * coordinate taken from the tool data. onCreate builds a DistanceDirectionCalculator seeded with
 * that start point. After that, compass azimuth updates (onDirectionChanged) set the radar angle,
 * and location updates (onLocationChanged) set the distance. Each resume registers the compass
 * listener, then the location listener, and shows a waiting screen until a fix is accurate enough;
 * a timeout popup appears if none comes. A separate delayed timer reveals a can't-find button that
 * lets the player quit. The tool finishes with RESULT_OK when the target is reached or the player
 * confirms quitting.
 */
package com.zalvino.gentundercover.trackingtool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverLocationManagerListener;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.DirectionChangedEventListener;
import com.zalvino.gentundercover.util.DistanceDirectionCalculator;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.PopupOKClosedListener;
import com.zalvino.gentundercover.util.PopupYesNoClosedListener;
import com.zalvino.gentundercover.util.SensorEventDirectionListener;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Tracking Tool
 * 
 * Radar tool that shows the distance and direction towards the target location.
 * 
 */

public class TrackingToolActivity extends ToolActivityBase implements GentUndercoverLocationManagerListener,
		DirectionChangedEventListener {

	// Debug
	protected static final String TAG = TrackingToolActivity.class.getSimpleName();
	protected TextView debugText;
	protected String debugString;
	protected String debugLocationString;
	protected String debugDirectionString;
	protected Location debugTargetLocation;

	/**
	 * Threshold for checkReachedTarget: once the calculator's absolute distance drops below 25,
	 * the tool closes.
	 */
	protected static final int TRACKING_RANGE_DISTANCE = 25;

	protected SensorEventDirectionListener directionListener;
	protected SensorManager sensorManager;

	/**
	 * Created in onCreate and shared by both listener callbacks, which feed it new locations or
	 * azimuths and read back the angle and distance percentage.
	 */
	protected DistanceDirectionCalculator distanceDirectionCalculator = null;

	protected TrackingView trackingView;
	/**
	 * Set in onResume when no orientation sensor is listed; the direction listener is then not
	 * registered, so only location updates move the point.
	 */
	protected boolean noOrientationSensor;

	protected View trackingToolActiveContainer;
	protected View trackingToolWaitingContainer;
	protected View trackingToolCantFindContainer;

	/**
	 * Scheduled once in onCreate and cancelled only in onDestroy, so pausing the activity does not
	 * reset the can't-find delay.
	 */
	private Timer waitForCantFindTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// activate layout
		this.setContentView(R.layout.trackingtool_tracking_tool_activity);

		// init basic view properties
		View root = this.findViewById(R.id.trackingtool_tracking_tool_activity_layout);
		this.initialize(root);
		this.walkTreeDownUpdateFonts(root, TypeFaces.exoDemiBold());
		this.titleLabel.setText("RADAR_TRACKER");

		// ----- Custom layout init -----//

		Bitmap bmpRadar = BitmapFactory.decodeResource(getResources(), R.drawable.tracking_background);
		Bitmap bmpPoint = BitmapFactory.decodeResource(getResources(), R.drawable.tracking_current_position);
		this.trackingView = new TrackingView(this, bmpRadar, bmpPoint);
		FrameLayout trackingViewContainer = (FrameLayout) this
				.findViewById(R.id.trackingtool_tracking_tool_body_radar_wrapper);
		trackingViewContainer.addView(trackingView);

		this.trackingToolActiveContainer = this.findViewById(R.id.trackingtool_tracking_tool_activity_container);
		this.trackingToolWaitingContainer = this.findViewById(R.id.trackingtool_tracking_tool_activity_waiting_container);
		this.trackingToolCantFindContainer = this.findViewById(R.id.trackingtool_tracking_tool_body_button_cant_find_container);

		// setting up distancedirectioncalculator
		Location targetLocation = new Location("TargetLocation");
		// The tool data must hold Float objects under these keys; a missing key or a different
		// type fails here while unboxing or casting.
		targetLocation.setLatitude(((Float) this.toolData.get("locationlat")).floatValue());
		targetLocation.setLongitude(((Float) this.toolData.get("locationlng")).floatValue());

		GentUndercoverLocation nextLocation = this.dataController.getNextLocation();

		Location startLocation = new Location("StartLocation");
		startLocation.setLatitude(nextLocation.getCoordinateLat());
		startLocation.setLongitude(nextLocation.getCoordinateLng());

		// Location.distanceTo returns metres; the clamped value becomes the calculator's total
		// distance, so a start only 40 m from the target is treated as 75 m.
		int totalDistance = (int) startLocation.distanceTo(targetLocation);
		// enforce a minimum total distance
		if (totalDistance < 75) {
			totalDistance = 75;
		}
		this.distanceDirectionCalculator = new DistanceDirectionCalculator(targetLocation, totalDistance);
		this.distanceDirectionCalculator.setAngleDomain(-360, 360);
		// Seeding with the start location gives the calculator a position before any accurate fix
		// arrives, so direction updates can already compute an angle.
		this.distanceDirectionCalculator.update(startLocation);

		this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		// This activity is passed both as the context and as the DirectionChangedEventListener
		// that receives onDirectionChanged.
		this.directionListener = new SensorEventDirectionListener(this, this);

		// start tool audio
		AudioUtil.sharedAudioUtil().playBundleAudio("radar_tracker", true, true);

		// Shows the waiting container and starts the accurate-location timeout; onResume calls
		// this again, which cancels and restarts that timeout.
		this.setIsSearching(true);

		this.initCantFindTimer();

		View cantFindButton = this.findViewById(R.id.trackingtool_tracking_tool_body_button_cant_find);
		cantFindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackingToolActivity.this.onCantFindButtonClicked();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer thread so the can't-find callback cannot fire after the activity is
		// gone.
		this.waitForCantFindTimer.cancel();
		super.onDestroy();
	}

	private void initCantFindTimer() {
		this.waitForCantFindTimer = new Timer();
		this.waitForCantFindTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, which is why the handler posts its view
				// change through runOnUiThread.
				TrackingToolActivity.this.onWaitForCantFindTimerFinished();
			}
		}, GentUndercoverGlobalConstants.CANT_FIND_DELAY);
	}

	protected void onWaitForCantFindTimerFinished() {
		// show can't find button
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// set visible
				TrackingToolActivity.this.trackingToolCantFindContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Choosing yes closes the tool with RESULT_OK, just as reaching the target does. On route 1 an
	 * extra OK popup is shown first, and the tool closes only after it is dismissed. Choosing no
	 * leaves tracking running.
	 */
	protected void onCantFindButtonClicked() {
		// show popup
		ViewUtil.showYesNoPopup("", "Hiermee sluit je de Radar Tracker en speel je verder. Wil je dit doen?", this,
				new PopupYesNoClosedListener() {

					@Override
					public void OnPopupClosed(boolean yes) {
						if (yes) {
							FlurryAgent.logEvent("Can't Find : TrackingTool (yes)");
							Logger.logDebug(TAG, 1, "User clicked yes, closing activity");
							if (TrackingToolActivity.this.dataController.getRoute() == 1) {
								ViewUtil.showOKPopup("", "Ga naar 'Hotel Clemmen' (Veldstraat 82).", TrackingToolActivity.this,
										new PopupOKClosedListener() {

											@Override
											public void OnPopupClosed() {
												TrackingToolActivity.this.closeTool();

											}
										});
							} else {
								TrackingToolActivity.this.closeTool();
							}
						} else {
							Logger.logDebug(TAG, 1, "User clicked no");
						}

					}
				});
	}

	/** if true, still waiting for an accurate location, show loading screen */
	private boolean isSearching;
	private double[] testLats;
	private double[] testLongs;
	private int testLocI = 0;

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so entering the searching state
	 * cancels any old timer and creates a new one; at most one timeout is pending. View toggles go
	 * through runOnUiThread because location callbacks may call this.
	 */
	private void setIsSearching(boolean searching) {
		this.isSearching = searching;
		if (searching) {
			Logger.logDebug(TAG, 3, "Switched to searching");

			// start / restart wait for location timer
			if (this.waitForAccurateTimer != null) {
				this.waitForAccurateTimer.cancel();
			}
			this.initWaitForAccurateLocationTimer(); // start timer

			// show loading screen
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// toggle view
					TrackingToolActivity.this.trackingToolActiveContainer.setVisibility(View.GONE);
					TrackingToolActivity.this.trackingToolWaitingContainer.setVisibility(View.VISIBLE);
				}
			});
		} else {
			Logger.logDebug(TAG, 3, "Switched to not searching anymore");

			// cancel wait for location timer
			if (this.waitForAccurateTimer != null) {
				this.waitForAccurateTimer.cancel();
			}

			// show active screen
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// toggle view
					TrackingToolActivity.this.trackingToolActiveContainer.setVisibility(View.VISIBLE);
					TrackingToolActivity.this.trackingToolWaitingContainer.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Recreated each time searching starts and cancelled when searching ends or the activity
	 * pauses.
	 */
	private Timer waitForAccurateTimer;

	private void initWaitForAccurateLocationTimer() {
		Logger.logDebug(TAG, 3, "Start time out timer");
		this.waitForAccurateTimer = new Timer();
		this.waitForAccurateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TrackingToolActivity.this.onWaitForAccurateLocationTimerFinished();
			}
		}, GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_TIMEOUT_TIME);
	}

	/**
	 * Called on the timer thread. It reveals the can't-find button early, without waiting for
	 * CANT_FIND_DELAY. isSearching stays true, so a later accurate fix still switches to tracking.
	 */
	protected void onWaitForAccurateLocationTimerFinished() {
		Logger.logDebug(TAG, 3, "Search for location timed out");
		// show popup for this
		ViewUtil.showOKPopup(
				"GEEN ACCURATE POSITIE",
				"Je huidige positie is niet accuraat genoeg voor de radar tracker. Controleer of je GPS aanstaat en probeer opnieuw. Als het niet lukt, gebruik dan de 'Ik vind het niet'-knop",
				this);
		
		// show can't find button
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// set visible
				TrackingToolActivity.this.trackingToolCantFindContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// register all the device his sensors
		// - orientation sensor (for direction, compass)
		List<Sensor> mySensors = this.sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		// An empty list means there are no compass readings; the radar angle then only changes
		// through location updates.
		if (mySensors.isEmpty()) {
			Logger.logError(this, TAG, "no orientation/compass sensor found");
			this.noOrientationSensor = true;
		} else {
			// Only the first listed orientation sensor is used, at UI rate.
			this.sensorManager
					.registerListener(this.directionListener, mySensors.get(0), SensorManager.SENSOR_DELAY_UI);
		}

		// do this after sensor registration
		this.dataController.getLocationManager().addListener(this);

		// Every resume re-enters searching, so tracking continues only after a fresh fix beats the
		// accuracy threshold.
		this.setIsSearching(true);
	}

	/**
	 * On pause unregister
	 */
	@Override
	public void onPause() {
		this.unregisterSensors();

		// cancel wait for location timer
		if (this.waitForAccurateTimer != null) {
			this.waitForAccurateTimer.cancel();
		}

		super.onPause();
	}

	protected void checkReachedTarget() {
		// close when within range of the target
		if (this.distanceDirectionCalculator.getDistanceAbsolute() < TrackingToolActivity.TRACKING_RANGE_DISTANCE) {
			Logger.logDebug(TAG, 3, "Reached target, closing activity");
			this.closeTool();
		}
	}

	/**
	 * Stops the audio and removes both listeners before finishing, so later sensor or location
	 * updates no longer reach this activity. The launching intent is returned as the result data.
	 */
	protected void closeTool() {
		// stop audio
		AudioUtil.sharedAudioUtil().stopAudio();
		this.unregisterSensors();

		Intent output = this.getIntent();
		this.setResult(RESULT_OK, output);
		this.finish();

		this.finish();
	}

	/**
	 * Shared by onPause and closeTool; the sensor manager is kept so onResume can register again.
	 */
	protected void unregisterSensors() {
		// sensormanager is still there, but listeners are removed
		this.sensorManager.unregisterListener(this.directionListener);

		// do this after sensor removal
		this.dataController.getLocationManager().removeListener(this);
	}

	/**
	 * Posts the invalidate to the UI thread so it works whichever thread delivered the sensor or
	 * location update.
	 */
	protected void redrawViews() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// update radar
				TrackingToolActivity.this.trackingView.invalidate();
			}
		});
	}

	// Implementation of DirectionChangedEventListener Interface
	@Override
	public void onDirectionChanged(float newAzimut) {
		// The calculator combines the new azimuth with its last known location to produce the
		// radar angle.
		this.distanceDirectionCalculator.update(newAzimut);
		this.trackingView.updateAngle(this.distanceDirectionCalculator.getAngle()); // update angle

		this.redrawViews();
	}

	// Implementation of GentUndercoverLocationManagerListener interface
	@Override
	public void onLocationChanged(Location newLocation) {
		// While searching, fixes are only tested for accuracy and never reach the calculator. Even
		// the fix that ends searching is not applied, so the distance first changes on the
		// following update.
		if (this.isSearching) {
			// stop searching once the location is accurate enough
			if (newLocation.getAccuracy() < GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_DESIRED_ACCURANCY) {
				this.setIsSearching(false);
			} else {
				Logger.logDebug(TAG, 10, "Inaccurate position: " + newLocation.getAccuracy());
			}
		} else { // tracking mode
			// in this listener handle actual location changes
			this.distanceDirectionCalculator.update(newLocation);
			// TrackingView clamps this percentage to the range 0 to 1 before positioning the
			// point.
			float percentage = (float) this.distanceDirectionCalculator.getDistancePercentage(); // update percentage
			this.trackingView.updateDistance(percentage);

			// Checked after the calculator update, so the newest fix decides whether the target is
			// reached; the redraw below still runs after closeTool.
			this.checkReachedTarget();

			this.redrawViews();
		}
	}

	@Override
	public void onHeadingChanged(float heading) {
		// heading is not used by this tool
	}

	// TESTING CODE
	private void onTestButtonClick() {
		Logger.logDebug(TAG, 3, "Test Button Clicked");

		Logger.logDebug(TAG, 1, "Not in test mode");
	}

}
