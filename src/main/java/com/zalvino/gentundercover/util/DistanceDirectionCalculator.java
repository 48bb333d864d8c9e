package com.zalvino.gentundercover.util;

import android.location.Location;
import android.util.Log;

/**
 * Takes a current and a target {@link Location GPS coordinates} and calculates the distance to the target and the angle to rotate towards it.
 * To use this class, one source must provide the current device's GPS coordinates and another one must provide the current azimuth:
 * 1. Location updates must be sent periodically to method {@link #update(Location)} of this class.
 * 2. Azimuth updates must be sent periodically to method {@link #update(double)} of this class.
 */
public class DistanceDirectionCalculator {

	private static final String TAG = DistanceDirectionCalculator.class
			.getSimpleName();

	// target coordinates
	protected Location targetLocation;

	// input from device
	protected Location currentLocation;

	/**
	 * Distance in meters beyond which getDistancePercentage() stays 0.
	 */
	protected double totalDistance;
	protected double currentAzimut = 0;
	
	// data
	protected double angle;
	protected double distanceRelative = 0;
	protected double distanceAbsolute = 0;
	
	protected int angleDomainMin = -90;
	protected int angleDomainMax = 90;
	
	public DistanceDirectionCalculator(Location targetLocation, double totalDistance) {
		this.targetLocation = targetLocation;
		this.totalDistance = totalDistance;
	}

	public void update(Location currentLocation) {

		this.currentLocation = currentLocation;

		updateDistance();
	}

	/**
	 * Azimuth values are stored even before a location is set, but no angle is computed until one
	 * is.
	 */
	public void update(double currentAzimut) {

		this.currentAzimut = currentAzimut;

		updateDirection();
	}
	
	public double getDistancePercentage() {
		return distanceRelative;
	}
	
	public double getDistanceAbsolute() {
		return distanceAbsolute;
	}

	public double getAngle() {
		return angle;
	}
	
	public boolean isCurrentLocationSet() {
		return currentLocation != null;
	}
	
	/**
	 * Sets the bounds used by the clamp in updateDirection. The default is -90..90.
	 */
	public void setAngleDomain(int lowerBoundary, int upperBoundary) {
		angleDomainMin = lowerBoundary;
		angleDomainMax = upperBoundary;
	}
	
	protected void updateDistance() {

		if (currentLocation == null) {
			Logger.logDebug(null, TAG, Log.DEBUG,
					"Trying to update distance while currentLocation is not set");
			return;
		}

		distanceAbsolute = currentLocation.distanceTo(targetLocation);
		// relative distance: 0 when farther than totalDistance, 1 at the target
		if (distanceAbsolute > totalDistance) {
			distanceRelative = 0;
		} else {
			// Example: totalDistance 500 and 100 m away gives (500 - 100) / 500 = 0.8.
			distanceRelative = (totalDistance - distanceAbsolute) / totalDistance;
		}
	}

	protected void updateDirection() {

		if (currentLocation == null) {
			Logger.logDebug(null, TAG, Log.DEBUG,
					"Trying to update distance while currentLocation is not set");
			return;
		}

		// bearingTo gives degrees in (-180, 180]. Negative values are moved to 0..360, so -90
		// becomes 270.
		double targetAzimut = currentLocation.bearingTo(targetLocation);

		if (targetAzimut < 0) {
			targetAzimut = 360 + targetAzimut % 360;
		}
		
		// Placeholder; every branch below overwrites it.
		angle = -665;

		// Chooses the shorter signed turn from currentAzimut to the target. Example: target 90,
		// current 300 gives -210, then +150, and 150 is chosen.
		double option1=targetAzimut-currentAzimut;
		double option2;
		
		if (option1 < 0) {
				// +
				// 60-80 = -20, ok (100)
				// 10-270 = -260, ok (100)
				// 10-60 = -50, ok
			
				option2=360+option1;
				if (-option1<=option2) {
					// choose 0
					angle=option1;
				} else {
					// choose 2
					angle=option2;
				}
		} else {
			// -
			// 120-100 = 20, ok
			// 350-20 = 330, ok
			//350-40 = 310, ok
			
			if (option1<=360-option1) {
				// choose 0
				angle=option1;
			} else {
				// choose 1
				angle=-(360-option1);
			}
		}
		
		// Clamps to the angle domain, so a target outside it shows at the nearest edge.
		if (angle<angleDomainMin) {
			angle=angleDomainMin;
		} else if (angle>angleDomainMax) {
			angle=angleDomainMax;
		}
	}
	
}
