package com.zalvino.gentundercover.model;

/**
 * Data holder for one poi: name, description, coordinates, marker filename and owning location id.
 * Fields are stored exactly as passed, with no validation.
 */
public class GentUndercoverPoi {
	
	// current tag 
	protected static String TAG = GentUndercoverPoi.class.getSimpleName();
	
	// marker properties
	protected int poiId;
	protected String poiName;
	protected String poiDescription;
	/**
	 * Coordinates are plain doubles with no range check; nothing here keeps them within valid
	 * latitude or longitude bounds.
	 */
	protected double coordinateLat;
	protected double coordinateLng;
	/**
	 * Only the filename is stored; where the file is loaded from is left to the caller.
	 */
	protected String poiMarkerFilename;
	/**
	 * Links the poi to a location by id only. Nothing stops several pois from sharing one id.
	 */
	protected int locationId;
	
	/******************************************************************
	* getters & setters
	******************************************************************/
	
	/**
	 * @return the poiId
	 */
	public int getPoiId() {
		return poiId;
	}

	/**
	 * @param poiId the poiId to set
	 */
	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	/**
	 * @return the poiName
	 */
	public String getPoiName() {
		return poiName;
	}

	/**
	 * @param poiName the poiName to set
	 */
	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	/**
	 * @return the poiDescription
	 */
	public String getPoiDescription() {
		return poiDescription;
	}

	/**
	 * @param poiDescription the poiDescription to set
	 */
	public void setPoiDescription(String poiDescription) {
		this.poiDescription = poiDescription;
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
	 * @return the poiMarkerFilename
	 */
	public String getPoiMarkerFilename() {
		return poiMarkerFilename;
	}

	/**
	 * @param poiMarkerFilename the poiMarkerFilename to set
	 */
	public void setPoiMarkerFilename(String poiMarkerFilename) {
		this.poiMarkerFilename = poiMarkerFilename;
	}

	/**
	 * @return the locationId
	 */
	public int getLocationId() {
		return locationId;
	}

	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	/******************************************************************
	* public methods
	******************************************************************/
	
	public GentUndercoverPoi(int poiId, String poiName, String poiDescription, double coordinateLat, double coordinateLng, String poiMarkerFilename, int locationId)
    {
    	// Latitude comes before longitude; swapping the two doubles at a call site still compiles.
    	this.poiId = poiId;
    	this.poiName = poiName;
    	this.poiDescription = poiDescription;
    	this.coordinateLat = coordinateLat;
    	this.coordinateLng = coordinateLng;
    	this.poiMarkerFilename = poiMarkerFilename;
    	this.locationId = locationId;
    }
}
