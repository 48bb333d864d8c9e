/*
 * Computes the initial great-circle bearing between two points and checks whether two Android
 * locations lie within a given distance. The Location-based methods convert degrees to radians
 * before calling the coordinate methods, which expect radians.
 */
package com.zalvino.gentundercover.util;

import android.location.Location;

public class LocationUtil {
	public static double getBearingInDegreesFromCoordinateToCoordinate( double fromLocLat, double fromLocLng, double toLocLat, double toLocLng )
	{
		// The coordinate arguments must already be in radians; only the result is converted to
		// degrees.
		double angleInDegrees = radiandsToDegrees(getBearingInRadiansFromCoordinateToCoordinate( fromLocLat, fromLocLng,toLocLat, toLocLng));
		// atan2 yields -180 to 180 degrees, so negative angles are shifted into 0 to 360, e.g. -90
		// becomes 270.
		if( !(angleInDegrees >= 0.0 ) )
		{
			angleInDegrees = 360 + angleInDegrees;
		}
		return angleInDegrees;
	}
	
	public static double getBearingInRadiansFromCoordinateToCoordinate( double fromLocLat, double fromLocLng, double toLocLat, double toLocLng )
	{
		// Forward-azimuth formula with 0 at north and angles growing clockwise; a target due east
		// on the equator gives π/2.
		return Math.atan2(Math.sin(toLocLng - fromLocLng) * Math.cos(toLocLat), Math.cos(fromLocLat) * Math.sin(toLocLat) - Math.sin(fromLocLat) * Math.cos(toLocLat) * Math.cos(toLocLng - fromLocLng));
	}
	
	public static double getBearingInDegreesFromLocationToLocation( Location fromLoc, Location toLoc)
	{
		return getBearingInDegreesFromCoordinateToCoordinate(degreesToRadians(fromLoc.getLatitude()), degreesToRadians(fromLoc.getLongitude()), degreesToRadians(toLoc.getLatitude()), degreesToRadians(toLoc.getLongitude()));
	}
	
	public static double getBearingInRadiansFromLocationToLocation( Location fromLoc, Location toLoc)
	{
		return getBearingInRadiansFromCoordinateToCoordinate(degreesToRadians(fromLoc.getLatitude()), degreesToRadians(fromLoc.getLongitude()), degreesToRadians(toLoc.getLatitude()), degreesToRadians(toLoc.getLongitude()));
	}
                   
	public static double degreesToRadians( double degrees )
	{
		return degrees*(Math.PI/180);
	}
	
	public static double radiandsToDegrees( double radians )
	{
		return radians*(180/Math.PI);
	}
	
	public static boolean isLocationWithin30mOfLocation(Location location1, Location location2)
	{
		return isLocationWithinXXmOfLocation(30, location1, location2);
	}
	
	public static boolean isLocationWithinXXmOfLocation(int numberOfmeters, Location location1, Location location2)
	{
		// distanceBetween writes the distance in meters into results[0] and bearings into the
		// later slots.
		float[] results = new float[3];
		Location.distanceBetween(location1.getLatitude(), location1.getLongitude(), location2.getLatitude(), location2.getLongitude(), results);
		double distance = results[0];
		// The limit is inclusive, so a distance of exactly 30 m counts as within.
		return distance <= numberOfmeters;
	}

}
