package com.zalvino.gentundercover;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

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
		fix(location);
	}

	/** The phone's location service hands the app this fix. */
	public static void fix(Location location) {
		shadowOf(locationManager()).simulateLocation(location);
		Player.idle();
	}

	public static void gps(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** The phone is shaken hard once. */
	public static void shake() {
		sensorEvent(Sensor.TYPE_ACCELEROMETER, 25f, 20f, 9.8f);
	}

	/** The compass points the phone to the given azimuth, in degrees from north. */
	public static void face(float azimuth) {
		sensorEvent(Sensor.TYPE_ORIENTATION, azimuth, 0f, 0f);
	}

	static void sensorEvent(int type, float... values) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(values).setTimestamp(clock * 1000000L).build());
		clock += 1000;
		Player.idle();
	}

	/** The phone has an accelerometer and a compass. */
	public static void sensors() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	public static void camera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
	}
}
