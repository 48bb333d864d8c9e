/*
 * Receives each countdown update from CountDownTimer, which passes itself so the remaining time
 * can be read from it.
 */
package com.zalvino.gentundercover.util;

public interface CountDownTimerListener {
	
	void updateTimerValue(CountDownTimer timer);

}
