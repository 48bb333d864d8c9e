/*
 * Receives position and heading updates, and implementers must supply both methods.
 */
package com.zalvino.gentundercover.model;

import android.location.Location;

public interface GentUndercoverLocationManagerListener {
	/**
	 * The location manager sends only fixes that beat its stored best and test-walk fixes while
	 * that mode is on, and it replays the last fix to each newly added listener.
	 */
	public void onLocationChanged(Location newLocation);
	public void onHeadingChanged(float heading);
}
