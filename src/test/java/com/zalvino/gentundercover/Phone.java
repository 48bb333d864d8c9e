package com.zalvino.gentundercover;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The phone the game runs on: its GPS, compass, accelerometer and cameras. Test-side code. */
public class Phone {

	private static long clock = System.currentTimeMillis();

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix, newer than every fix before it. */
	public static void fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		clock += 5000;
		location.setTime(clock);
		shadowOf(locationManager()).simulateLocation(location);
		Player.idle();
	}

	public static void gps(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	public static void camera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(0, info);
	}
}
