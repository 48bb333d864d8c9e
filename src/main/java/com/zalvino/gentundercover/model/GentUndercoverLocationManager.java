package com.zalvino.gentundercover.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalvino.gentundercover.GentUndercover;
import com.zalvino.gentundercover.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps the system LocationManager. It subscribes to every non-passive provider, keeps the best
 * fix seen so far and passes each improvement on to its listeners. In test walk mode, coordinates
 * fed in by hand replace real fixes.
 */
public class GentUndercoverLocationManager implements LocationListener {

	/**
	 * Compared with a difference of Location.getTime() values, which are in milliseconds. Fixes
	 * more than 60 s apart therefore count as significantly newer or older.
	 */
	protected static final double MAX_TIME_TO_IGNORE_INACCURATE_POSITION = 60 * 1000;
	/**
	 * Doubled where used: a fix whose accuracy radius is more than 200 m larger than the current
	 * one counts as significantly less accurate.
	 */
	protected static final int LESS_ACCURATE_DELTA = 100;

	// debug
	protected static String TAG = GentUndercoverLocationManager.class.getSimpleName();

	// frequency+distanceflutter
	protected static final int GPS_TIMEOUT_REQUEST = 0; // not in use, so 0ms
	protected static final int GPS_DIST_REQUEST = 0; // detect all unique values

	// testwalk
	protected boolean testWalkEnabled;

	// listeners in a list
	protected ArrayList<GentUndercoverLocationManagerListener> locationManagerListenerList;

	// system location manager
	protected LocationManager locationManager;

	// last received location
	protected Location currentLocation;

	/******************************************************************
	 * getters + setters
	 ******************************************************************/

	/**
	 * @return the testWalkEnabled
	 */
	public boolean isTestWalkEnabled() {
		return testWalkEnabled;
	}

	/**
	 * @param testWalkEnabled the testWalkEnabled to set
	 */
	public void setTestWalkEnabled(boolean testWalkEnabled) {
		// debug
		Logger.logDebug(TAG, 0, "setting test walk enable = " + testWalkEnabled);

		// what was it before?
		boolean currentlyEnabled = this.testWalkEnabled;

		// set new
		this.testWalkEnabled = testWalkEnabled;

		// Only a real change acts. Leaving test walk resubscribes to providers whatever the
		// listener count, and entering it drops real updates. Setting the same value again only
		// logs.
		if (currentlyEnabled && !testWalkEnabled) {

			// start util
			startUpdatingLocation();
			startUpdatingHeading();

		} else if (!currentlyEnabled && testWalkEnabled) {
			// stop
			stopUpdatingGPSLocation();
			stopUpdatingGPSHeading();
		}
	}

	/**
	 * @return the currentLocation
	 */
	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * @param currentLocation the currentLocation to set
	 */
	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	/**
	 * @return the locationMananager
	 */
	public LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * @return the locationManagerListenerArray
	 */
	public ArrayList<GentUndercoverLocationManagerListener> getLocationManagerListenerArray() {
		return locationManagerListenerList;
	}

	/******************************************************************
	 * protected methods
	 ******************************************************************/

	/**
	 * constructor
	 */
	public GentUndercoverLocationManager() {

		// create new location manager
		locationManager = (LocationManager) GentUndercover.getAppContext()
		        .getSystemService(Context.LOCATION_SERVICE);

		// create listener array
		locationManagerListenerList = new ArrayList<GentUndercoverLocationManagerListener>();

		// Subscribing at construction, before any listener exists, lets a last known fix already
		// sit in currentLocation when the first listener is added. Android replaces a request made
		// again with the same listener rather than adding a second one.
		subscribeToAllProviders();
	}

	/**
	 * looks for all location providers and subscribes to all of them
	 */
	protected void subscribeToAllProviders() {
		List<String> allProviders;
		boolean providerEnableStatus;

		// fetch already available and enabled providers
		allProviders = locationManager.getAllProviders();

		Logger.logDebug(TAG, 1, "Available providers: " + allProviders.toString());

		// An empty provider list is only logged; no real fixes will arrive.
		if (allProviders.size() == 0) {
			Logger.logError(null, TAG, "This device doesn't have any location providers.");
		}

		for (String n : allProviders) {
			// check each location provider

			// we dont want the passive provider, this is used to check from other apps
			if (LocationManager.PASSIVE_PROVIDER.equals(n)) {
				Logger.logDebug(TAG, 1, "Skipping " + n);
				continue;
			}

			Logger.logDebug(TAG, 1, "Subscribing to:" + n + ", timeout:" + GPS_TIMEOUT_REQUEST + ", minDist:"
			        + GPS_DIST_REQUEST);

			// Request and enabled check share one try. A provider that throws, for example a
			// SecurityException without location permission, is logged and skipped, and the loop
			// goes on with the rest.
			try {
				// start as early as possible
				locationManager.requestLocationUpdates(n, GPS_TIMEOUT_REQUEST, GPS_DIST_REQUEST, this);

				providerEnableStatus = locationManager.isProviderEnabled(n);

				// but only proceed on this seperate provider when enabled
				if (providerEnableStatus) {

					Logger.logDebug(TAG, 1, n + " is ENABLED.");

					// getLastKnownLocation can return null. A null result leaves an existing
					// currentLocation in place, and stays null if there was none.
					currentLocation = returnBetterLocation(locationManager.getLastKnownLocation(n),
					        currentLocation);
				} else {
					// if not available, then say it
					Logger.logDebug(TAG, 1, n + " is DISABLED.");
				}
			} catch (Exception e) {
				Logger.logError(GentUndercover.getAppContext(), TAG,
				        "Location manager not started: " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * given 2 locations. Determines which one is the best and returns this object
	 * 
	 * @param newLocation
	 * @param currentBestLocation
	 * @return
	 */
	protected static Location returnBetterLocation(Location newLocation, Location currentBestLocation) {

		// is the new location better?
		if (isBetterLocation(newLocation, currentBestLocation)) {
			// A null currentBestLocation always takes newLocation, even when newLocation is null
			// too.
			return newLocation;
		}

		// keep current best location
		return currentBestLocation;
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param newLocation The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one
	 */
	protected static boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
		// Checked before newLocation, so two nulls give true.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		if (newLocation == null) {
			return false;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		// Example: fixes stamped 1000 ms and 62000 ms give timeDelta 61000, which is above 60 s, so
		// the later fix wins regardless of accuracy.
		boolean isSignificantlyNewer = timeDelta > MAX_TIME_TO_IGNORE_INACCURATE_POSITION;
		boolean isSignificantlyOlder = timeDelta < -MAX_TIME_TO_IGNORE_INACCURATE_POSITION;
		boolean isNewer = timeDelta > 0;

		// If the new location is significantly newer, use it
		if (isSignificantlyNewer) {
			return true;
			// If the new location is significantly older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// store delta for speedup
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());

		// Check whether the new location fix is more or less accurate
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// Accuracy is a radius in meters, so larger is worse. The int cast truncates toward zero:
		// a difference of 0.7 m becomes 0 and counts as neither more nor less accurate.
		boolean isSignificantlyLessAccurate = accuracyDelta > LESS_ACCURATE_DELTA * 2;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			// Within the 60 s window, a smaller radius wins even when that fix is older.
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			// Example: current gps fix at 10 m and a new gps fix at 150 m, 30 s newer, gives
			// delta 140, which is accepted. The same new fix from another provider is rejected.
			return true;
		}
		return false;
	}

	/**
	 * Checks whether two providers are the same
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * starts all location updates by subscribing to all providers
	 */
	public void startUpdatingLocation() {

		Logger.logDebug(TAG, 0, "Start updating Location");
		Logger.logDebug(TAG, 1,
		        new StringBuilder(String.valueOf(locationManagerListenerList.size()))
		                .append(" listeners in list").toString());

		// Resubscribes every non-passive provider and may replace currentLocation with a better
		// last known fix.
		subscribeToAllProviders();
	}

	/**
	 * placebo method, only ports for heading
	 */
	public void startUpdatingHeading() {
		// android GPS does not provide heading data
	}

	/**
	 * stops all location updates
	 */
	public void stopUpdatingGPSLocation() {

		Logger.logDebug(TAG, 0, "Stop updating Location");
		Logger.logDebug(TAG, 1,
		        new StringBuilder(String.valueOf(locationManagerListenerList.size()))
		                .append(" listeners in list").toString());

		// now unsubscribe from all location providers
		try {
			// Detaches this object from every provider at once. currentLocation and the listener
			// list are kept.
			locationManager.removeUpdates(this);

			Logger.logDebug(TAG, 0, "Location Manager has stopped");
		} catch (Exception e) {
			Logger.logError(GentUndercover.getAppContext(), TAG, "Location manager not stopped", e);
		}
	}

	/**
	 * placebo method, only ports for heading
	 */
	public void stopUpdatingGPSHeading() {
		// android GPS does not provide heading data. Disable heading updates
	}

	/**
	 * simulate a testwalk session
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void testWalkUpdateLocation(double latitude, double longitude) {

		// debug feed back
		Logger.logDebug(TAG, 1, "testwalk location updated: lat = " + latitude + ", lng = " + longitude);

		// create new location
		currentLocation = new Location("TestWalk");
		// currentLocation is replaced even when test walk is off; only the notification depends on
		// the flag. The fix carries the current clock time and accuracy 0 from a provider named
		// "TestWalk", so a later real fix replaces it only if it is more than 60 s newer.
		currentLocation.setLatitude(latitude);
		currentLocation.setLongitude(longitude);
		currentLocation.setTime(new Date().getTime());
		currentLocation.setAccuracy(0);

		// only notify listeners while the test walk is enabled
		if (testWalkEnabled) {
			// Listeners are iterated over a clone, so they can add or remove listeners during the
			// callback without a ConcurrentModificationException. Callbacks still run while the
			// lock is held.
			synchronized (locationManagerListenerList) {
				ArrayList<GentUndercoverLocationManagerListener> localLocationManagerListeners = (ArrayList<GentUndercoverLocationManagerListener>) locationManagerListenerList
				        .clone();

				for (GentUndercoverLocationManagerListener e : localLocationManagerListeners) {
					e.onLocationChanged(currentLocation);
				}
			}
		}

	}

	/******************************************************************
	 * public methods
	 ******************************************************************/

	/**
	 * adds new listener to list
	 * 
	 * @param listener
	 * @return
	 */
	public boolean addListener(GentUndercoverLocationManagerListener listener) {
		// listener must be non-null, because its class name is read for logging.
		Logger.logDebug(TAG, 1, "Adding listener " + listener.getClass().getSimpleName());

		// check if listener was added before (yes this is normal behaviour)
		if (!locationManagerListenerList.contains(listener)) {

			// lock listener for working on it
			synchronized (locationManagerListenerList) {
				// After this add, a size of 1 means the list was empty. That is the only case that
				// restarts provider updates, and not in test walk mode.
				locationManagerListenerList.add(listener);
			}

			// only start updating location when listener is added for first
			// time,
			// this reduces redundancy of start + start +... + stop
			if (locationManagerListenerList.size() == 1 && !testWalkEnabled) {

				// start util
				startUpdatingLocation();
				startUpdatingHeading();

			}

			// The stored fix is replayed at once, so a new listener does not wait for the next
			// provider update. Duplicates return false and get no replay.
			if (currentLocation != null) {

				// a previous location fix was received, so give it to the new listener
				listener.onLocationChanged(currentLocation);
			}

			Logger.logDebug(TAG, 1,
			        new StringBuilder(String.valueOf(locationManagerListenerList.size()))
			                .append(" listeners in list").toString());
			return true;
		} else {
			Logger.logDebug(TAG, 1, "Listener already in list");
			Logger.logDebug(TAG, 1,
			        new StringBuilder(String.valueOf(locationManagerListenerList.size()))
			                .append(" listeners in list").toString());
			return false;
		}
	}

	/**
	 * removes listener
	 * 
	 * @param listener
	 * @return
	 */
	public boolean removeListener(GentUndercoverLocationManagerListener listener) {

		// Always returns true, even when the listener was not in the list.
		Logger.logDebug(TAG, 1, "Removing listener " + listener.getClass().getSimpleName());

		// lock listener for working on it
		synchronized (locationManagerListenerList) {
			// Removing the last listener unsubscribes every provider; the next addListener
			// subscribes again.
			locationManagerListenerList.remove(listener);
		}

		// stop updating location if no listeners are left
		if (locationManagerListenerList.size() <= 0) {
			// stop
			stopUpdatingGPSLocation();
			stopUpdatingGPSHeading();
		}

		Logger.logDebug(TAG, 1,
		        new StringBuilder(String.valueOf(locationManagerListenerList.size())).append(
		                " listeners in list").toString());

		return true;
	}

	/******************************************************************
	 * update methods, @override
	 ******************************************************************/

	@Override
	public void onLocationChanged(Location location) {

		// is new location better?
		if (isBetterLocation(location, currentLocation)) {

			// store
			currentLocation = location;

			// if we have added any listeners, call delegate method
			synchronized (locationManagerListenerList) {
				// Only fixes that beat currentLocation get here; others are dropped without
				// notice. The clone-under-lock pattern is the same as in testWalkUpdateLocation.
				ArrayList<GentUndercoverLocationManagerListener> localLocationManagerListeners = (ArrayList<GentUndercoverLocationManagerListener>) locationManagerListenerList
				        .clone();

				for (GentUndercoverLocationManagerListener e : localLocationManagerListeners) {
					e.onLocationChanged(currentLocation);
				}
			}
		}
	}

	/**
	 * Provider state changes are only logged; subscriptions and currentLocation are left
	 * untouched.
	 */
	@Override
	public void onProviderDisabled(String provider) {

		// debug
		Logger.logDebug(TAG, 0, "Provider disabled");

	}

	@Override
	public void onProviderEnabled(String provider) {

		// debug
		Logger.logDebug(TAG, 0, "Provider enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// debug
		Logger.logDebug(TAG, 0, "Status changed: new status = " + status);

	}
}
