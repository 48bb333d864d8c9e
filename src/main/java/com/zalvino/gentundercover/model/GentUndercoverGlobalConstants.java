/*
 * Holds shared compile-time constants: value-type codes, timing values, asset and log paths,
 * sharing settings, preference keys, picture and database file names, map folder and location wait
 * limits.
 */
package com.zalvino.gentundercover.model;

/**
 * This class contains all static application-wide constants.
 * 
 */
public class GentUndercoverGlobalConstants {

	/******************************************************************
	 * globals
	 ******************************************************************/

	// version
	public static final boolean TEST_VERSION = false;

	// values types
	public static final int VALUE_TYPE_TEXT = 0;
	/**
	 * The text, numeric and image codes are 0, 1 and 2, and they must stay distinct from each
	 * other to be told apart.
	 */
	public static final int VALUE_TYPE_NUMERIC = 1;
	public static final int VALUE_TYPE_IMAGE = 2;

	// hint penalty
	public static final int HINT_PENALTY = 300;
	/**
	 * The product 5 * 60 * 1000 is 300000.
	 */
	public static final int CANT_FIND_DELAY = 5 * 60 * 1000;

	// asset folder paths
	public static final String ASSET_FOLDER_AUDIO = "Audio";
	/**
	 * Asset folder names have no leading slash, unlike the two log paths.
	 */
	public static final String ASSET_FOLDER_DATA = "Data";
	public static final String ASSET_FOLDER_FONT = "Font";
	public static final String ASSET_FOLDER_VIDEO = "Video";

	// logging paths
	public static final String LOG_PATH = "/expeditionExplosiveLog.log";
	public static final String LOG_EXCEPTION_PATH = "/expeditionExplosiveExceptionLog.log";

	// facebook sharing
	public static final int FACEBOOK_JPG_QUALITY = 75;
	public static final String FACEBOOK_IMAGE_CAPTION = "Gent Undercover";

	// stored preferences
	public static final String PREFERENCE_GAME_STARTED_BEFORE = "game_started_before";
	/**
	 * Renaming either key string leaves any value saved under the old key unread.
	 */
	public static final String PREFERENCE_PREVIOUS_ROUTE = "previous_route";

	// file paths
	public static final String FILEPATHS_PICTURE_FOLDER = "GentUnderCover";
	public static final String FILEPATHS_PICTURE_NAME_PROFILE = "profile";
	/**
	 * Unlike the profile name, this name already includes its .jpg extension.
	 */
	public static final String FILEPATHS_PICTURE_NAME_END = "joinreset.jpg";

	// db paths
	public static final String DATABASE_ROUTE1_FILENAME = "db_" + "gent_undercover_route1";
	/**
	 * Constant folding gives db_gent_undercover_route1, and the extension is kept separate without
	 * a dot.
	 */
	public static final String DATABASE_ROUTE1_FILENAME_EXTENSION = "db";
	public static final String DATABASE_ROUTE2_FILENAME = "db_" + "gent_undercover_route2";
	/**
	 * Both routes use the same "db" extension, so only the base names tell their files apart.
	 */
	public static final String DATABASE_ROUTE2_FILENAME_EXTENSION = "db";

	// osm
	public static final String OSM_DROID_MAP_LOCATION = "osmdroid";

	// gps
	public static final int LOCATION_WAIT_FOR_DESIRED_ACCURANCY = 100;
	/**
	 * This is 1000 * 2 * 60 = 120000 milliseconds, which is two minutes.
	 */
	public static final int LOCATION_WAIT_FOR_TIMEOUT_TIME = 1000 * 2 * 60; // milliseconds * seconds * minutes
}
