package com.zalvino.gentundercover.model;

import java.util.ArrayList;

/**
 * Data holder for one location, plus nextToolIndex, a cursor into its tool list.
 */
public class GentUndercoverLocation {

	// current tag
	protected static String TAG = GentUndercoverLocation.class.getSimpleName();

	// location properties
	protected int locationId;
	protected int locationNumber;
	protected String locationName;
	protected boolean visited;
	/**
	 * Latitude comes before longitude in the constructor as well; swapping the two doubles still
	 * compiles.
	 */
	protected double coordinateLat, coordinateLng;
	protected String locationMarkerFilename;
	protected String locationInfo;
	/**
	 * The list is held by reference, so later changes made by the caller show up here.
	 * getNextTool() requires it to be non-null.
	 */
	protected ArrayList<GentUndercoverTool> tools;
	/**
	 * The setter does not bound this value. getNextTool() wraps values at or past the end back to
	 * 0, but a negative value is left as is and makes the list lookup throw.
	 */
	protected int nextToolIndex;

	/******************************************************************
	 * getters & setters
	 ******************************************************************/

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	/**
	 * @return the locationNumber
	 */
	public int getLocationNumber() {
		return locationNumber;
	}

	/**
	 * @param locationNumber the locationNumber to set
	 */
	public void setLocationNumber(int locationNumber) {
		this.locationNumber = locationNumber;
	}

	/**
	 * @return the locationName
	 */
	public String getLocationName() {
		return locationName;
	}

	/**
	 * @param locationName the locationName to set
	 */
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * @return the visited
	 */
	public boolean isVisited() {
		return visited;
	}

	/**
	 * @param visited the visited to set
	 */
	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	/**
	 * @return the coordinateLat
	 */
	public double getCoordinateLat() {
		return coordinateLat;
	}

	/**
	 * @param coordinateLat the coordinateLat to set
	 */
	public void setCoordinateLat(double coordinateLat) {
		this.coordinateLat = coordinateLat;
	}

	/**
	 * @return the coordinateLng
	 */
	public double getCoordinateLng() {
		return coordinateLng;
	}

	/**
	 * @param coordinateLng the coordinateLng to set
	 */
	public void setCoordinateLng(double coordinateLng) {
		this.coordinateLng = coordinateLng;
	}

	/**
	 * @return the locationMarkerFilename
	 */
	public String getLocationMarkerFilename() {
		return locationMarkerFilename;
	}

	/**
	 * @param locationMarkerFilename the locationMarkerFilename to set
	 */
	public void setLocationMarkerFilename(String locationMarkerFilename) {
		this.locationMarkerFilename = locationMarkerFilename;
	}

	/**
	 * @return the locationInfo
	 */
	public String getLocationInfo() {
		return locationInfo;
	}

	/**
	 * @param locationInfo the locationInfo to set
	 */
	public void setLocationInfo(String locationInfo) {
		this.locationInfo = locationInfo;
	}

	/**
	 * @return the tools
	 */
	public ArrayList<GentUndercoverTool> getTools() {
		return tools;
	}

	/**
	 * @param tools the tools to set
	 */
	public void setTools(ArrayList<GentUndercoverTool> tools) {
		this.tools = tools;
	}

	/**
	 * @return the nextToolIndex
	 */
	public int getNextToolIndex() {
		return nextToolIndex;
	}

	/**
	 * @param nextToolIndex the nextToolIndex to set
	 */
	public void setNextToolIndex(int nextToolIndex) {
		this.nextToolIndex = nextToolIndex;
	}

	/******************************************************************
	 * public methods
	 ******************************************************************/

	/**
	 * constructor
	 * 
	 * @param locationId
	 * @param locationNumber
	 * @param locationName
	 * @param visited
	 * @param coordinateLat
	 * @param coordinateLng
	 * @param locationMarkerFilename
	 * @param locationInfo
	 * @param tools
	 */
	public GentUndercoverLocation(int locationId, int locationNumber, String locationName, boolean visited,
	        double coordinateLat, double coordinateLng, String locationMarkerFilename, String locationInfo,
	        ArrayList<GentUndercoverTool> tools) {
		this.locationId = locationId;
		this.locationNumber = locationNumber;
		this.locationName = locationName;
		this.visited = visited;
		this.coordinateLat = coordinateLat;
		this.coordinateLng = coordinateLng;
		this.locationMarkerFilename = locationMarkerFilename;
		this.locationInfo = locationInfo;
		this.tools = tools;

		// The cursor always starts at the first tool, whatever list is passed in.
		this.nextToolIndex = 0;

	}

	/**
	 * gets the tool at the current tool index for this location. Resets the
	 * index to 0 when it is past the end of the tool list.
	 * 
	 * @return next tool if it exists, otherwise null
	 */
	public GentUndercoverTool getNextTool() {
		GentUndercoverTool tool;

		int numberOfTools = tools.size();
		// An empty list yields null and leaves the index untouched.
		if (numberOfTools == 0) {
			tool = null;
		} else {
			// Reading never advances the index; only setNextToolIndex moves it. Example: with 3
			// tools and index 3, the index is reset to 0 and the first tool is returned.
			if (nextToolIndex >= numberOfTools) {
				nextToolIndex = 0;
			}
			tool = tools.get(nextToolIndex);
		}

		return tool;
	}
}
