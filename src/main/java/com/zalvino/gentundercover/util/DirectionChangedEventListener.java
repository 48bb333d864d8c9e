/*
 * Callback for a changed azimuth value, passed as a float.
 */
package com.zalvino.gentundercover.util;

public interface DirectionChangedEventListener {
	
	void onDirectionChanged(float azimuth);

}
