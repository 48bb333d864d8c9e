/*
 * Callbacks for refreshing progress and time indicators and for reacting to game events;
 * implementers must supply all seven methods.
 */
package com.zalvino.gentundercover.model;

public interface GentUndercoverDataControllerListener {
	
	// indicator refreshers
	void updateProgressIndicator();
	void updateTimeIndicator();
	
	// events
	void mapGameZoomLevelChanged();
	void nextLocationUpdated();
	void openToolNextLocation();
	void timeUp();
	void tutorialEnded();
}
