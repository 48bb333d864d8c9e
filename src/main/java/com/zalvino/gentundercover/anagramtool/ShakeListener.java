/*
 * Turns accelerometer readings into shake callbacks: onSensorChanged measures each reading in
 * multiples of gravity and notifies the single registered listener when the threshold and the time
 * gap since the last accepted shake both hold.
 */
package com.zalvino.gentundercover.anagramtool;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its ShakeEventListener when the accelerometer reports a shake: an acceleration well
 * above gravity, at most once per SHAKE_INTERVAL_NS of sensor time.
 */
public class ShakeListener implements SensorEventListener {

	protected static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	/**
	 * Sensor timestamps are in nanoseconds, so this is half a second.
	 */
	protected static final long SHAKE_INTERVAL_NS = 500000000L;

	protected ShakeEventListener shakeEventListener;
	protected long lastShakeTime;

	public void RegisterShakeEventListener(ShakeEventListener listener) {
		this.shakeEventListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// A phone at rest reads about 1 g; a reading of (25, 20, 9.8) m/s² comes to about 3.4 g.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY && event.timestamp - lastShakeTime > SHAKE_INTERVAL_NS) {
			// The time is stored even when no listener is registered, so that shake is used up
			// anyway.
			lastShakeTime = event.timestamp;
			if (shakeEventListener != null) {
				shakeEventListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
