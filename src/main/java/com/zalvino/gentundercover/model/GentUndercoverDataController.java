/*
 * Keeps one shared game-state object for a city route game on Android: it loads a route's
 * locations (with their tools, tool data and hints), points of interest, clues and settings from a
 * per-route SQLite file copied out of the app assets, then drives play from location and countdown
 * callbacks. initDataController builds or replaces the static instance, and callers fetch it
 * afterwards with getCurrentDataController. startGame subscribes to the location manager and
 * countdown timer; onLocationChanged adjusts map zoom and fires arrival events,
 * setNextLocationVisited advances the list index, and updateTimerValue saves the remaining time
 * and ends the game at zero. Every write opens a fresh database handle, which the update method
 * then closes, and changes are pushed to registered listeners.
 */
package com.zalvino.gentundercover.model;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.GentUndercover;
import com.zalvino.gentundercover.util.CountDownTimer;
import com.zalvino.gentundercover.util.CountDownTimerListener;
import com.zalvino.gentundercover.util.LocationUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.MapsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as both location listener and countdown listener, so the same instance receives position
 * fixes and timer ticks and turns them into listener callbacks and database writes.
 */
public class GentUndercoverDataController implements GentUndercoverLocationManagerListener, CountDownTimerListener {

	protected static String TAG = GentUndercoverDataController.class.getSimpleName();

	/**
	 * Rows are read in _id order, and each row's position in the resulting list is the index that
	 * lastVisitedLocationId refers to.
	 */
	protected static final String QUERY_LOCATIONS = "SELECT _id, location_nbr, location_name, latitude, longitude, visited, location_marker_filename, location_info FROM location ORDER BY _id";
	protected static final String UPDATE_LOCATIONS = "UPDATE location SET visited = ? WHERE _id = ?";
	protected static final String RESET_LOCATIONS = "UPDATE location SET visited = 0";
	protected static final String QUERY_POIS = "SELECT _id, poi_name, poi_description,poi_latitude, poi_longitude, poi_marker_filename, location_id FROM point_of_interest";
	protected static final String QUERY_CLUES = "SELECT _id, location_id, value_type,value, correct_value, extra_hint FROM clues  ORDER BY _id";
	protected static final String UPDATE_CLUES = "UPDATE clues SET value = ? WHERE _id = ?";
	protected static final String QUERY_SETTINGS = "SELECT map_file_name, map_max_zoom_level, map_min_zoom_level,map_boundary_north, map_boundary_east, map_boundary_south, map_boundary_west, remaining_seconds, game_ended, game_start_time, correct_answer, answer_value_type FROM settings";
	/**
	 * Has no WHERE clause, so every row in the settings table gets the same remaining time and
	 * ended flag.
	 */
	protected static final String UPDATE_SETTINGS = "UPDATE settings SET remaining_seconds = ?,game_ended = ?";
	/**
	 * The ? placeholder is bound to a location _id as a string, and results are kept in _id order
	 * for each location.
	 */
	protected static final String QUERY_TOOLS = "SELECT _id, location_id, tool_type, tool_briefing,tool_question, tool_audio_filename, tool_image_filename, immediately_open_next_tool FROM tool WHERE location_id = ? ORDER BY _id";
	protected static final String QUERY_TOOLDATA = "SELECT _id, tool_id, data_type, value_type, value FROM tool_data WHERE tool_id = ? ORDER BY _id";
	/**
	 * Hints are sorted by hint_order, not _id, so a tool's hint list follows the configured
	 * sequence.
	 */
	protected static final String QUERY_HINTS = "SELECT _id, tool_id, hint_order, value_type, hint_value FROM hint WHERE tool_id = ? ORDER BY hint_order";

	//singleton instance
	protected static GentUndercoverDataController instance = null;
	/**
	 * Static, so database reads and writes from any instance run one at a time.
	 */
	private static final Object dbSyncObj = new Object();
	/**
	 * Guards only add and remove; notification loops iterate the list directly.
	 */
	private static final Object listenerSyncObj = new Object();
	protected ArrayList<GentUndercoverDataControllerListener> dataControllerListenerList = new ArrayList<GentUndercoverDataControllerListener>();
	protected ArrayList<GentUndercoverLocation> locations;
	protected ArrayList<GentUndercoverPoi> pois;
	protected ArrayList<GentUndercoverClue> clues;
	protected GentUndercoverSettings settings;
	/**
	 * An index into locations, not a database _id; -1 means nothing visited yet, so the next
	 * location is always at lastVisitedLocationId + 1.
	 */
	protected int lastVisitedLocationId;
	/**
	 * When true, onLocationChanged ignores fixes; pauseGame sets it, startGame and
	 * setNextLocationVisited clear it.
	 */
	protected boolean paused;
	protected int route;
	protected int totalNumberOfLocations;
	protected GentUndercoverLocationManager locationManager;
	protected CountDownTimer countDownTimer;
	protected boolean showTutorial;
	protected boolean tutorialEnded;
	/**
	 * Set to the minimum zoom on each visit and raised by onLocationChanged as the player
	 * approaches the next location.
	 */
	protected int mapGameZoomLevel;
	/**
	 * Only updated by onLocationChanged while the game is running and a next location exists.
	 */
	private Location currentLocation;
	protected Bitmap profilePicture;
	protected String mapFileURI;

	public int getRoute() {
		return route;
	}

	public void setRoute(int route) {
		this.route = route;
	}

	public int getTotalNumberOfLocations() {
		return totalNumberOfLocations;
	}

	public void setTotalNumberOfLocations(int totalNumberOfLocations) {
		this.totalNumberOfLocations = totalNumberOfLocations;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public ArrayList<GentUndercoverLocation> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<GentUndercoverLocation> locations) {
		this.locations = locations;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public int getLastVisitedLocationId() {
		return lastVisitedLocationId;
	}

	public void setLastVisitedLocationId(int lastVisitedLocationId) {
		this.lastVisitedLocationId = lastVisitedLocationId;
	}

	public ArrayList<GentUndercoverPoi> getPois() {
		return pois;
	}

	public void setPois(ArrayList<GentUndercoverPoi> pois) {
		this.pois = pois;
	}

	public ArrayList<GentUndercoverClue> getClues() {
		return clues;
	}

	public void setClues(ArrayList<GentUndercoverClue> clues) {
		this.clues = clues;
	}

	public GentUndercoverSettings getSettings() {
		return settings;
	}

	public void setSettings(GentUndercoverSettings settings) {
		this.settings = settings;
	}
		 
	/**
	 * Loads lazily from the app files folder and caches the bitmap, so later calls reuse the same
	 * object until clearProfilePicture resets the field.
	 */
	public Bitmap getProfilePicture() {

		if (profilePicture == null) {
		  	  
			String documentFolderPath = GentUndercover.getAppContext().getFilesDir().getAbsolutePath(); 
			
			String profilePicturePath = documentFolderPath + "profilePicture.png"; 
	        File profilePictureFile = new File(profilePicturePath);
		  		  
			if (profilePictureFile.exists()) {
				
				Logger.logDebug(TAG, 2, "Loading profile picture from file");
					
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ARGB_8888 keeps full colour and alpha for the decoded picture.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
				// decodeFile returns null if the file cannot be decoded, in which case the field
				// stays null and the next call tries the file again.
				Bitmap bitmap = BitmapFactory.decodeFile(profilePicturePath, options);

				this.profilePicture = bitmap;
			}
			else {
				Logger.logDebug(TAG, 1, "No profile picture file exists");
			}

		}
		return profilePicture;
	}

	/**
	 * Caches the bitmap first, then writes it to the same path getProfilePicture reads from, so a
	 * later process can reload it.
	 */
	public void setProfilePicture(Bitmap profilePicture) {
		
		this.profilePicture = profilePicture;
		
		// save profile picture to file
		Logger.logDebug(TAG, 2, "Saving profile picture to file");
		
		String documentFolderPath = GentUndercover.getAppContext().getFilesDir().getAbsolutePath(); 
		  
		String profilePicturePath = documentFolderPath + "profilePicture.png"; 
		  
		 try (FileOutputStream out = new FileOutputStream(profilePicturePath)) {
			// PNG is lossless, so the quality value 90 has no effect on the output.
			profilePicture.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			
			Logger.logDebug(TAG, 2, "Saving profile picture to file successful");

		  } 
		  catch (Exception e) {
		 
			// Any failure, including a null bitmap causing an exception in compress, is only
			// logged; the in-memory field has already been set.
			Logger.logError(GentUndercover.getAppContext(), TAG, "Saving profile picture to file unsuccesful", e);
		 
		  }
		  
		  
	}

	public boolean isShowTutorial() {
		return showTutorial;
	}

	public void setShowTutorial(boolean showTutorial) {
		this.showTutorial = showTutorial;
	}

	public boolean isTutorialEnded() {
		return tutorialEnded;
	}

	/**
	 * Listeners get tutorialEnded only when the flag becomes true; setting it to false notifies
	 * nobody.
	 */
	public void setTutorialEnded(boolean tutorialEnded) {
		
		this.tutorialEnded = tutorialEnded;
		
		if (tutorialEnded == true) {
			
			// inform listeners
			for (GentUndercoverDataControllerListener listener : dataControllerListenerList) {
				listener.tutorialEnded();
			}
		}

	}

	public CountDownTimer getCountDownTimer() {
		return countDownTimer;
	}

	public void setCountDownTimer(CountDownTimer countDownTimer) {
		this.countDownTimer = countDownTimer;
	}

	public GentUndercoverLocationManager getLocationManager() {
		return locationManager;
	}

	public void setLocationManager(
			GentUndercoverLocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public int getMapGameZoomLevel() {
		return mapGameZoomLevel;
	}

	public void setMapGameZoomLevel(int mapGameZoomLevel) {
		this.mapGameZoomLevel = mapGameZoomLevel;
	}

	public String getMapFileURI() {
		return mapFileURI;
	}

	/**
	 * Reuses the current instance only when one exists, no recopy is forced and the route matches.
	 * For example, an instance for route 1 asked for route 2 is replaced, and the new object
	 * starts with an empty listener list and no timer.
	 */
	public static GentUndercoverDataController initDataController(int route, boolean forceRecopyDatabaseFile) {
		
		//if there's no existing instance. create one. 

		if(instance == null) {
			Logger.logDebug(TAG, 3, "No datacontroller, instantiate");

			instance = new GentUndercoverDataController(route, forceRecopyDatabaseFile);
			
		}
		else if (forceRecopyDatabaseFile) {
			Logger.logDebug(TAG, 3, "Request to reset datacontroller");
			instance = new GentUndercoverDataController(route, forceRecopyDatabaseFile);		
					
		}
		else if (route != instance.route) {
			Logger.logDebug(TAG, 3, "Requesting datacontroller for different route then existing one, create new");
			instance = new GentUndercoverDataController(route, forceRecopyDatabaseFile);						
		}
		else {
			Logger.logDebug(TAG, 3, "No need to create new datacontroller");
		}

		return instance;
    }
	
	/**
	 * Throws rather than creating an instance, so initDataController must have run first in this
	 * process.
	 */
	public static GentUndercoverDataController getCurrentDataController() throws DataControllerNotInitializedException {

        if(instance == null) {
        	throw new DataControllerNotInitializedException();
        }

        return instance;
    }
	
	/**
	 * Reads all route data from one database handle before closing it, so getDatabaseForRoute must
	 * succeed here; the map copy runs afterwards and its failure only leaves mapFileURI null.
	 */
	protected GentUndercoverDataController(int route, boolean forceRecopyDatabaseFile) {

		this.route = route;
		
		// get the data from the database
		SQLiteDatabase db = getDatabaseForRoute(route, forceRecopyDatabaseFile);
		
		// get the last location
		lastVisitedLocationId = -1; // none visited
		
		locations = getLocationsFromDatabase(db);	
		totalNumberOfLocations = locations.size();
		
		settings = getSettingsFromDatabase(db);		
				
		pois = getPoisFromDatabase(db);
		
		clues = getCluesFromDatabase(db);

		// The location manager is created here but not listened to until startGame or
		// setNextLocationVisited registers this instance.
		locationManager = new GentUndercoverLocationManager();
		
		db.close();
		
        // copy map
		String mapFileName = settings.getMapFileName();
		try {
			mapFileURI = MapsHelper.copyMaps(mapFileName, "osmdroid");
		} catch (Exception e) {
			Logger.logError(GentUndercover.getAppContext(), TAG, "Error while copying maps", e);
		}
		  
	}

	/**
	 * Opens a new database handle for the current route; updateSettingsInDatabase closes it
	 * whether or not the write succeeds.
	 */
	public boolean updateSettings(GentUndercoverSettings settings) {
		
		Logger.logDebug(TAG, 2, "Updating settings for current route");
				
		SQLiteDatabase db = getCurrentRouteDatabase();
		
		return updateSettingsInDatabase(settings, db);
	}

	public boolean updateLocation(GentUndercoverLocation location) {
	
		Logger.logDebug(TAG, 2, "Updating location for current route");
				
		SQLiteDatabase db = getCurrentRouteDatabase();
		
		return updateLocationInDatabase(location, db);
		
	}

	public boolean updateClue(GentUndercoverClue clue) {
		
		Logger.logDebug(TAG, 2, "Updating clue for current route");
				
		SQLiteDatabase db = getCurrentRouteDatabase();
		
		return updateClueInDatabase(clue, db);
		
	}

	/**
	 * The duplicate check runs before the lock is taken; a listener already in the list is not
	 * added again and false is returned.
	 */
	public boolean addListener(GentUndercoverDataControllerListener listener) {

		Logger.logDebug(TAG, 2, "Adding listener");

		boolean ret = false;
		
		if (dataControllerListenerList.contains(listener) == false) {

			synchronized (listenerSyncObj) {

				dataControllerListenerList.add(listener);
			}

			ret = true;
		} 
		else {
			Logger.logDebug(TAG, 2, "Listener already in listener list");
		}

		return ret;
	}

	/**
	 * Always returns true, whether or not the listener was in the list.
	 */
	public boolean removeListener(GentUndercoverDataControllerListener listener) {
		
		synchronized (listenerSyncObj) {
			dataControllerListenerList.remove(listener);
		}
		
		return true;
	}

	/**
	 * Does nothing once the stored settings say the game ended. Otherwise it resumes from the
	 * saved remaining seconds, reusing the timer created on the first start so a pause and restart
	 * keep the same timer object.
	 */
	public boolean startGame() {
		
		Logger.logDebug(TAG, 1, "Starting game");
		
		boolean ret = false;
		
		if (settings.isGameEnded() == false) {
			
			paused = false;
			
			locationManager.addListener(this);
			
			if (countDownTimer == null) {
				countDownTimer = new CountDownTimer();
				countDownTimer.addListener(this);
			}
			
			countDownTimer.startCountDownTimer(settings.getRemainingSeconds());
			
			//remember that game was started
		    SharedPreferences mPrefs = GentUndercover.getAppContext().getSharedPreferences("GentUndercover", 0);
		    SharedPreferences.Editor ed = mPrefs.edit();
		    ed.putBoolean("game_started_before", true);
		    ed.putInt("previous_route", this.route);  
		    ed.commit();
		    
		    // log
		    FlurryAgent.logEvent("Route " + route+" started");
		    ret = true;
			
		} 
		else {
			Logger.logDebug(TAG, 1, "Game already ended");
		}
		
		return ret;
		
	}
	


	/**
	 * Requires startGame to have created the timer; the time left when paused is stored in
	 * settings and written to the database so a restart continues from it.
	 */
	public boolean pauseGame() {
		
		Logger.logDebug(TAG, 1, "Pausing game");
		
		paused = true;
		locationManager.removeListener(this);
		
		settings.setRemainingSeconds(countDownTimer.pauseCountDownTimer());
		updateSettings(settings);
		
		return true;
		
	}
	
	/**
	 * Nulls the timer after reading its final value, so getTimeRemainingText falls back to
	 * settings and a later startGame would build a new timer, though the ended flag stops
	 * startGame first.
	 */
	public boolean stopGame() {
		
		Logger.logDebug(TAG, 1, "Stopping game");
				
		settings.setRemainingSeconds(countDownTimer.stopCountDownTimer());
		countDownTimer = null;
		settings.setGameEnded(true);
		updateSettings(settings);
		

	    SharedPreferences mPrefs = GentUndercover.getAppContext().getSharedPreferences("GentUndercover", 0);
	    SharedPreferences.Editor ed = mPrefs.edit();
	    ed.putBoolean("game_started_before", false);
	    ed.putInt("previous_route", 0);  
	    ed.commit();
		
		return true;
	}

	public GentUndercoverLocation getFirstLocation() {
		
		Logger.logDebug(TAG, 2, "Getting first location");
		
		// Throws if the route has no locations.
		return locations.get(0);
		
	}

	/**
	 * Returns null once every location is visited; for example, with 5 locations and
	 * lastVisitedLocationId 4, index 5 is not below 5.
	 */
	public GentUndercoverLocation getNextLocation() {
		
		Logger.logDebug(TAG, 2, "Getting next location");
		
		GentUndercoverLocation nextLocation = null;
		
		if (lastVisitedLocationId + 1 < locations.size()) {
			nextLocation = locations.get(lastVisitedLocationId + 1);
		}
	
		return nextLocation;
		
	}

	/**
	 * Resets zoom to the minimum, then, unless the game ended, marks the location at
	 * lastVisitedLocationId + 1 visited and advances the index. Listening resumes because
	 * onLocationChanged removed this instance on arrival.
	 */
	public boolean setNextLocationVisited() {
		
		Logger.logDebug(TAG, 1, "Setting next location as visited");
		
		boolean ret = true;
		
		mapGameZoomLevel = settings.getMapMinZoomLevel();

		
		if (settings.isGameEnded() == false) {

			GentUndercoverLocation nextLocation = locations.get(lastVisitedLocationId + 1);
			
			// set as visited	
			lastVisitedLocationId++;
			nextLocation.setVisited(true);
			
			paused = false;
			locationManager.addListener(this);
			
			// update location in db if not last location
			if (lastVisitedLocationId + 1 == totalNumberOfLocations) {
				countDownTimer.stopCountDownTimer();
			} 
			else {
				updateLocation(nextLocation);
			}
			
			// inform listeners
			for (GentUndercoverDataControllerListener listener : dataControllerListenerList) {
				listener.nextLocationUpdated();
				listener.updateProgressIndicator();
				listener.updateTimeIndicator();
			}
			
			
		} else {

			ret = false;
		}

		return ret;
	}

	/**
	 * Matches on the location's id field and returns the first clue in _id order, or null when the
	 * location has none.
	 */
	public GentUndercoverClue getClueForLocation(GentUndercoverLocation location) {
		
		Logger.logDebug(TAG, 2, "Getting clues for location");
		
		GentUndercoverClue clueForLocation = null;
		
		// return the first clue belonging to this location
		for (GentUndercoverClue clue : clues) {
			if (clue.getLocationId() == location.getLocationId()) {

				clueForLocation = clue;					
			
				break;
											
			}
		}
		
		return clueForLocation;
		
	}	

	/**
	 * Counts visited locations as index + 1; for example, lastVisitedLocationId 1 of 5 gives 2 / 5
	 * = 0.4, and with zero locations the float division yields NaN or infinity.
	 */
	public float getProgressPercentage() {
		
		Logger.logDebug(TAG, 2, "Getting progress percentage");
		
		return (float)(lastVisitedLocationId+1)/(float)totalNumberOfLocations;
	}
	
	/**
	 * Uses the live timer while one exists and the stored seconds after stopGame has cleared it.
	 */
	public String getTimeRemainingText() {
		double remainingSecs;
		if (countDownTimer != null) {
			remainingSecs = countDownTimer.getRemainingSeconds();
		}
		else {
			remainingSecs = settings.getRemainingSeconds();
		}
		return CountDownTimer.formatRemainingTime(remainingSecs);
	}
	
	/**
	 * Recreated on every getDatabaseForRoute call; copyDatabaseFileForRoute uses it to create the
	 * database folder and file before copying.
	 */
	DatabaseHelper databaseHelper;
	
	/**
	 * Route 1 maps to the route-1 file and any other route value to the route-2 file. The helper
	 * must exist before the copy step, and the asset copy must finish before getWritableDatabase
	 * opens the file.
	 */
	protected SQLiteDatabase getDatabaseForRoute(int route, boolean forceRecopyDatabaseFile) {
		
		SQLiteDatabase database;
		
        String dbFilename;
		
		if (route == 1) {
			dbFilename = "db_gent_undercover_route1.db";
		}
		else {
			dbFilename = "db_gent_undercover_route2.db";
		}
		
		
		databaseHelper = new DatabaseHelper(GentUndercover.getAppContext(), dbFilename, null, 1);
				
		//copy the database from the assets to a place accessable to sqlite
		copyDatabaseFileForRoute(route, forceRecopyDatabaseFile);

		database = databaseHelper.getWritableDatabase();


		return database;

	}
		
	/**
	 * Never forces a recopy, so an existing database with saved progress is kept; the caller owns
	 * the returned handle and must close it.
	 */
	protected SQLiteDatabase getCurrentRouteDatabase() {
		
		return getDatabaseForRoute(getRoute(), false);

	}
		
	
	/**
	 * Returns the copied file path on success, the existing path when no copy was needed, and null
	 * when the asset is missing or the copy fails.
	 */
	protected String copyDatabaseFileForRoute(int route, boolean forceRecopyDatabaseFile) {

		String DB_PATH = "";
		String dbtest = "dbtest";
        
        try{
            // derive the databases folder from the path of a dummy database name
            DB_PATH = GentUndercover.getAppContext().getDatabasePath(dbtest).getAbsolutePath().split(dbtest)[0];  
        }catch(Exception e){
        	Logger.logError(GentUndercover.getAppContext(), TAG, "Can't set dbPath", e);
        }
		
        String dbFilename;
		
		if (route == 1) {
			dbFilename = "db_gent_undercover_route1.db";
		}
		else {
			dbFilename = "db_gent_undercover_route2.db";
		}
		
		String DB_URL = DB_PATH + dbFilename;
		
        
        SQLiteDatabase checkDB = null;

        boolean databaseExists = false;
        try{
            // Opening read-only is used only as an existence probe; an exception here just means
            // the file is not there yet.
            checkDB = SQLiteDatabase.openDatabase(DB_URL, null,
                    SQLiteDatabase.OPEN_READONLY);
        }catch(Exception e){
        	Logger.logDebug(GentUndercover.getAppContext(), TAG, 1, "database " + DB_URL + " does not exist");
        }
        if(checkDB != null){
        	//database exists
            checkDB.close();
            databaseExists = true;
        }
        	
        
        // copy the database from the assets when forced or when it doesn't exist yet
		if (forceRecopyDatabaseFile || (!forceRecopyDatabaseFile && !databaseExists)) {
	
	        String[] dataFiles = new String[0];
			try {
				dataFiles = GentUndercover.getAppContext().getAssets().list("Data");
			} 
			catch (IOException e) {
				Logger.logError(GentUndercover.getAppContext(), TAG, "Can't get assets list", e);
			}
	        
	        // If listing the assets failed, dataFiles stays empty and the copy is skipped as if
	        // the asset were missing.
	        boolean dbFileAlreadyExistsInAssetsFolder = Arrays.asList(dataFiles).contains(dbFilename);

	        
	        if (dbFileAlreadyExistsInAssetsFolder) {
				File toBeDeleted = new File(DB_URL);			
				// A failed delete is only logged; the later FileOutputStream truncates the file
				// anyway.
				boolean fileDeleted = toBeDeleted.delete();
				if (!fileDeleted) {
					Logger.logDebug(GentUndercover.getAppContext(), TAG, 1, "unable to delete old database file");
				}

		        // Opening and closing through the helper makes sure the database folder exists,
		        // and it gives a path to fall back on when the earlier folder lookup failed.
		        SQLiteDatabase db = databaseHelper.getReadableDatabase();
	        	db.close();
	       
		        if (TextUtils.isEmpty(DB_PATH)) {
		        	DB_URL = db.getPath();
					try {
			            DB_PATH = DB_URL.split(dbFilename)[0];  
					}
			        catch(Exception e){
			        	Logger.logError(GentUndercover.getAppContext(), TAG, "Can't create DB_PATH from DB_URL", e);
			        }	        
		        
				}
	            	
		        try (InputStream myInput = GentUndercover.getAppContext().getAssets().open("Data/" + dbFilename);
		             OutputStream myOutput = new FileOutputStream(DB_URL)) {
	            
	            // Copies in 1 KB chunks until read returns -1, counting the bytes for the log.
	            byte buffer[] = new byte[1024];
	            int length;
	            int total=0;
	            while ((length = myInput.read(buffer)) != -1) {
	                total += length;
	                myOutput.write(buffer, 0, length);
	            }
	            
	            Logger.logDebug(GentUndercover.getAppContext(), TAG, 3, "written " + total + " bytes");

	            //The streams close as the try ends
	            myOutput.flush();
	            
	            Logger.logDebug(GentUndercover.getAppContext(), TAG, 2, "Database copyed to " + DB_PATH);

	            return DB_URL;

		    } 
		    catch (Exception e) {
		    	Logger.logError(GentUndercover.getAppContext(), TAG, "Error copying database", e);
		    }
	        }
	        else {
	        	Logger.logDebug(TAG, 1, "database file " + dbFilename + " does not exist in assets folder");
	        }
		
	        // Reached after a failed copy or a missing asset, so the caller cannot mistake this
	        // for a usable file path.
	        DB_URL = null;
			
		}
		else {
            Logger.logDebug(TAG, 2, "database already exists and will not be overwritten");
		}

		return DB_URL;
	}

	/**
	 * Reads only the first settings row; with no rows, or on any error, it returns null. Nonzero
	 * game_ended means true, and the game start time is set to the current time rather than read
	 * from its column.
	 */
	protected GentUndercoverSettings getSettingsFromDatabase(SQLiteDatabase db) {
		
		Logger.logDebug(TAG, 2, "Loading settings from database");
		
		GentUndercoverSettings settings = null; 
        
        Cursor cursor = null;
        
        if (db != null) {
        	synchronized (dbSyncObj)
            {
		        try {
		        	
		            // get all items
		            cursor = db.rawQuery(QUERY_SETTINGS, null);
		
		            // read the first row only
		            if (cursor.moveToFirst()) {
	                	
	                	String mapFileName = cursor.getString(cursor.getColumnIndex("map_file_name"));
	                	double mapBoundaryNorth = cursor.getDouble(cursor.getColumnIndex("map_boundary_north"));
	                	double mapBoundaryEast = cursor.getDouble(cursor.getColumnIndex("map_boundary_east"));
	                	double mapBoundarySouth = cursor.getDouble(cursor.getColumnIndex("map_boundary_south"));
	                	double mapBoundaryWest = cursor.getDouble(cursor.getColumnIndex("map_boundary_west"));
	                	int mapMaxZoomLevel = cursor.getInt(cursor.getColumnIndex("map_max_zoom_level"));
	                	int mapMinZoomLevel = cursor.getInt(cursor.getColumnIndex("map_min_zoom_level"));
	                	double remainingSeconds = cursor.getDouble(cursor.getColumnIndex("remaining_seconds"));
	                	boolean gameEnded;
	                	if (cursor.getInt(cursor.getColumnIndex("game_ended")) == 0) {
	                		gameEnded = false;
	                	}
	                	else  {
	                		gameEnded = true;
	                	}	                	
	                	Date gameStartTime = new Date();
	                	String correctAnswer = cursor.getString(cursor.getColumnIndex("correct_answer"));
	            		int answerValueType = cursor.getInt(cursor.getColumnIndex("answer_value_type"));
	            		// create new setting object from row
	                	
	            		Logger.logDebug(TAG, 2, "Settings loaded: "
	                            + "map file name = " + mapFileName + "; map boundary north = " + mapBoundaryNorth + "; map boundary east =  " + mapBoundaryEast + "; map boundary south =" + mapBoundarySouth + "; map boundary west = " + mapBoundaryWest + "; map max zoom level = " + mapMaxZoomLevel + "; map min zoom level = " + mapMinZoomLevel + "; remaining seconds = " + remainingSeconds + "; game ended = " + gameEnded + "; game start time = " + gameStartTime + "; correct answer = " + correctAnswer + "; answerValueType = " + answerValueType);
	            		settings = new GentUndercoverSettings(mapFileName, mapBoundaryNorth, mapBoundaryEast, mapBoundarySouth, mapBoundaryWest, mapMaxZoomLevel, mapMinZoomLevel, correctAnswer, answerValueType, remainingSeconds, gameEnded, gameStartTime);
		            }
		            
		            // Closed only on the success path here; the catch block below closes it when a
		            // read fails.
		            cursor.close();
		       }
		       catch (Exception e) {
		    	   Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
		    	   settings = null;
		           
				   if(cursor!=null) {
					   try {
							cursor.close();
					    }
					    catch (Exception e1) {
					    	// hide close error
					    }
				   }
		       }
            }
        }
        
        
        return settings;
	}

	/**
	 * Opens a fresh handle and does not close it, unlike the update methods.
	 */
	protected GentUndercoverSettings getSettingsForCurrentRoute() {
		
		Logger.logDebug(TAG, 2, "Getting settings for current route");
		
		SQLiteDatabase db = getCurrentRouteDatabase();
		
		return getSettingsFromDatabase(db);
		
	}

	/**
	 * Binds the settings fields directly; Android binds Boolean arguments as 1 or 0, matching how
	 * getSettingsFromDatabase reads game_ended. Returns false only when the handle is null or
	 * execSQL throws.
	 */
	protected boolean updateSettingsInDatabase(GentUndercoverSettings settings, SQLiteDatabase db) {

		Logger.logDebug(TAG, 2, "Updating settings in database");
		
		boolean ret = false;
		
        if (db != null) {

            synchronized (dbSyncObj)
            {
            	try {
			
	                // update transaction
	                db.execSQL(UPDATE_SETTINGS, new Object[] 
					{ settings.remainingSeconds,settings.gameEnded
					});
	
	                ret = true;
	            }
	            catch (Exception e) {
	            	Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
	                
	            }
	            finally {
	    			// Closes the handle passed in, so callers must not use it after this call.
	    			db.close();
	    		}
            }
        }

       return ret;
	}

	/**
	 * Builds each location with its tools, and each tool with its data map and hint list, using
	 * nested queries on the same handle. A failure in a tool, tool-data or hint query is logged
	 * and leaves that list partial, while a failure in the outer loop returns null.
	 */
	protected ArrayList<GentUndercoverLocation> getLocationsFromDatabase(SQLiteDatabase db) {
		
		Logger.logDebug(TAG, 2, "Loading locations from database");
		
		ArrayList<GentUndercoverLocation> locations = null; 
        
        Cursor cursor = null;
	    Cursor cursorTools = null;
	    Cursor cursorToolData = null;
	    Cursor cursorHints = null;
	    
	    if (db != null) {
	    	
	    	locations = new ArrayList<GentUndercoverLocation>();
        
	        synchronized (dbSyncObj)
	        {	
	
				try {			
					// get all items
					cursor = db.rawQuery(QUERY_LOCATIONS, null);
	
					// looping through all rows and adding to list
					if (cursor.moveToFirst()) {
					    do {
					    	// create new location object from row
					    	
					    	int locationId = cursor.getInt(cursor.getColumnIndex("_id"));
					    	int locationNumber = cursor.getInt(cursor.getColumnIndex("location_nbr"));
					    	String locationName = cursor.getString(cursor.getColumnIndex("location_name"));
					    	double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
					    	double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
	
							boolean visited; 
							// Any nonzero stored value counts as visited.
							if (cursor.getInt(cursor.getColumnIndex("visited")) == 0) {
								visited = false;
							}
							else  {
								visited = true;
							}
	
							String markerFilename = cursor.getString(cursor.getColumnIndex("location_marker_filename"));
				    		String extraInfo = cursor.getString(cursor.getColumnIndex("location_info"));
				
				    		Logger.logDebug(TAG, 2, "location loaded: "
				    	            + "ID = " + locationId + "; nbr = " + locationNumber + "; name =  " + locationName + "; lat = " + latitude + "; lng = " + longitude + "; visited = " + visited + "; marker file name = " + markerFilename + "; location_info = " + extraInfo);
				
				            ArrayList<GentUndercoverTool> tools = new ArrayList<GentUndercoverTool>();
				            
				    	    	cursorTools = null;
				    	    	
				    	    	try {
					    	    	// get all items
							        cursorTools = db.rawQuery(QUERY_TOOLS, new String []{ String.valueOf(locationId)});
					    	        
							        // looping through all rows and adding to list
									if (cursorTools.moveToFirst()) {
									    do {
									    	
									    	int toolId = cursorTools.getInt(cursorTools.getColumnIndex("_id"));
									    	int toolLocationId = cursorTools.getInt(cursorTools.getColumnIndex("location_id"));
									    	int toolType = cursorTools.getInt(cursorTools.getColumnIndex("tool_type"));
									    	String toolBriefing = cursorTools.getString(cursorTools.getColumnIndex("tool_briefing"));
									    	String toolQuestion = cursorTools.getString(cursorTools.getColumnIndex("tool_question"));
									    	String toolAudioFilename = cursorTools.getString(cursorTools.getColumnIndex("tool_audio_filename"));
									    	String toolImageFilename = cursorTools.getString(cursorTools.getColumnIndex("tool_image_filename"));
									    	boolean toolImmediatelyOpenNextTool;
									    	// Any nonzero stored value means the next tool opens
									    	// straight away.
									    	if (cursorTools.getInt(cursorTools.getColumnIndex("immediately_open_next_tool")) == 0) {
									    		toolImmediatelyOpenNextTool = false;
									    	}
									    	else  {
									    		toolImmediatelyOpenNextTool = true;
									    	}						    	
					
									    	Logger.logDebug(TAG, 2, "tool loaded: "
									    			+ "ID = " + toolId + "; locationID = " + toolLocationId + "; toolType =  " + toolType + "; toolBriefing = " + toolBriefing + "; toolQuestion = " + toolQuestion + "; toolAudioFilename = " + toolAudioFilename + "; image file name = " + toolImageFilename + "; immediatelyOpenNextTool = " + toolImmediatelyOpenNextTool);
						                			
						            		HashMap<String, Object> toolData = new HashMap<String,Object>();
				
							    	    	cursorToolData = null;							    	    	
							    	    	
							    	    	try {
								    	    	// get all items
										        cursorToolData = db.rawQuery(QUERY_TOOLDATA, new String []{ String.valueOf(toolId)});
								    	        
										        // looping through all rows and adding to list
												if (cursorToolData.moveToFirst()) {
												    do {
												    	
												    	int toolDataId = cursorToolData.getInt(cursorToolData.getColumnIndex("_id"));
												    	int toolDataToolId = cursorToolData.getInt(cursorToolData.getColumnIndex("tool_id"));
												    	String toolDataDataType = cursorToolData.getString(cursorToolData.getColumnIndex("data_type"));
												    	int toolDataValueType = cursorToolData.getInt(cursorToolData.getColumnIndex("value_type"));
												    	String toolDataValue = cursorToolData.getString(cursorToolData.getColumnIndex("value"));
								
												    	Logger.logDebug(TAG, 2, "tool data loaded: "
												    			+ "ID = " + toolDataId + "; ToolId = " + toolDataToolId + "; toolDataDataType =  " + toolDataDataType + "; toolDataValueType = " + toolDataValueType + "; toolDataValue = " + toolDataValue);
									                			
														// value type 1 holds a number, otherwise the raw string is kept
														toolData.put(toolDataDataType,toolDataValueType == GentUndercoverGlobalConstants.VALUE_TYPE_NUMERIC ? new Float(toolDataValue) : toolDataValue);
												    	
												    } while (cursorToolData.moveToNext() == true);
											    }
										        
									    		cursorToolData.close();
							    	    	}
							    	    	catch (Exception e) {
										    	Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
										           
											   if(cursorToolData!=null) {
												   try {
													   cursorToolData.close();
												    }
												    catch (Exception e1) {
												    	// hide close error
												    }
											   }
										    }
								    	    	
								    	    	ArrayList<GentUndercoverHint> hints = new ArrayList<GentUndercoverHint>();
								    	    	
								    	    	cursorHints = null;
								    	    	
								    	    	try {
									    	    	// get all items
											        cursorHints = db.rawQuery(QUERY_HINTS, new String []{ String.valueOf(toolId)});
									    	        
											        // looping through all rows and adding to list
													if (cursorHints.moveToFirst()) {
													    do {
													    	
													    	int hintId = cursorHints.getInt(cursorHints.getColumnIndex("_id"));
													    	int hintToolId = cursorHints.getInt(cursorHints.getColumnIndex("tool_id"));
													    	int hintOrder = cursorHints.getInt(cursorHints.getColumnIndex("hint_order"));
													    	int valueType = cursorHints.getInt(cursorHints.getColumnIndex("value_type"));
													    	String hintValue = cursorHints.getString(cursorHints.getColumnIndex("hint_value"));
									
													    	Logger.logDebug(TAG, 2, "hint loaded: "
													    			+ "ID = " + hintId + "; ToolId = " + hintToolId + "; hintOrder =  " + hintOrder + "; valueType = " + valueType + "; hint value = " + hintValue);
										                			
									                    	GentUndercoverHint hintObject = new GentUndercoverHint(hintId, hintToolId, hintOrder, valueType, hintValue);
															
															hints.add(hintObject);
											            	
													    } while (cursorHints.moveToNext() == true);
													    
												    }
											        
													cursorHints.close();
									    	    	} 
											    	catch (Exception e) {
												    	Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
												           
													   if(cursorHints!=null) {
														   try {
															   cursorHints.close();
														    }
														    catch (Exception e1) {
														    	// hide close error
														    }
													   }
												    }
								    	    	
							                	GentUndercoverTool tool = new GentUndercoverTool(toolId, toolLocationId, toolType, toolBriefing, toolQuestion, toolAudioFilename, toolImageFilename, toolData, hints, toolImmediatelyOpenNextTool);
							            		tools.add(tool);
							                	
									    } while (cursorTools.moveToNext() == true);
									}
								        
								        cursorTools.close();
								        
							    	    }
							    	    catch (Exception e) {
										        	Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
								   
								   		if(cursorTools!=null) {
									   	try {
									   		cursorTools.close();
									    	}
									    	catch (Exception e1) {
									    		// hide close error
									    	}
								   	}
							    	}
							    	
			                	GentUndercoverLocation location = new GentUndercoverLocation(locationId, locationNumber, locationName, visited, latitude, longitude, markerFilename, extraInfo, tools);
					    		locations.add(location);
					    		
					    		if (visited) {
					    			// getNextLocation, setNextLocationVisited and
					    			// onLocationChanged use this value as a list index, so the
					    			// index of the location just added is stored. Rows come in
					    			// _id order, so after the loop this is the last visited one.
					    			lastVisitedLocationId = locations.size() - 1;
					    		}
			                	
					    } while (cursor.moveToNext() == true);
				    				    				    			
				}
				
					cursor.close();
				}
		    	catch (Exception e) {
			    	Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
			    	// Discards any locations already read, so callers either get every row or
			    	// null.
			    	locations = null;
			           
				   if(cursor!=null) {
					   try {
						   cursor.close();
					    }
					    catch (Exception e1) {
					    	// hide close error
					    }
				   }
			    }
	        }
    	}
        
        
        return locations;
	}

	/**
	 * Opens a fresh handle and leaves it open after reading.
	 */
	protected ArrayList<GentUndercoverLocation> getLocationsForCurrentRoute() {
		
		Logger.logDebug(TAG, 2, "Getting locations for current route");
		
		SQLiteDatabase db = getCurrentRouteDatabase();
		
		return getLocationsFromDatabase(db);
		
	}

	/**
	 * Writes only the visited flag for the row whose _id matches the location's id, then closes
	 * the handle in finally.
	 */
	protected boolean updateLocationInDatabase(GentUndercoverLocation location, SQLiteDatabase db) {
		
		Logger.logDebug(TAG, 2, "Updating location in database");
		
		boolean ret = false;
		
        if (db != null) {

        	
            synchronized (dbSyncObj)
            {
        	try {
            	
                // update transaction
                db.execSQL(UPDATE_LOCATIONS, new Object[] 
				{ location.visited, location.locationId
				});

                ret = true;
            }
            catch (Exception e) {
            	Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
                
            }
        finally {
			db.close();
		}
            }
        }

       return ret;
	}

	
	/**
	 * Reads every POI row in whatever order the table returns; on any error it returns null rather
	 * than a partial list.
	 */
	protected ArrayList<GentUndercoverPoi> getPoisFromDatabase(SQLiteDatabase db) {
		
		Logger.logDebug(TAG, 2, "Loading POIs from database");
		
		ArrayList<GentUndercoverPoi> pois = null; 
        
        Cursor cursor = null;
    
        if (db != null) {
        	
        	pois = new ArrayList<GentUndercoverPoi>();
            
            
        	synchronized (dbSyncObj)
            {
				try {			
					// get all items
					cursor = db.rawQuery(QUERY_POIS, null);
			 
					// looping through all rows and adding to list
					if (cursor.moveToFirst()) {
					    do {
					    	// create new POI object from row
					    	
					    	int id = cursor.getInt(cursor.getColumnIndex("_id"));
					    	String name = cursor.getString(cursor.getColumnIndex("poi_name"));
					    	String description = cursor.getString(cursor.getColumnIndex("poi_description"));
					    	double latitude = cursor.getDouble(cursor.getColumnIndex("poi_latitude"));
					    	double longitude = cursor.getDouble(cursor.getColumnIndex("poi_longitude"));
				            String markerFilename = cursor.getString(cursor.getColumnIndex("poi_marker_filename"));
					    	int locationId = cursor.getInt(cursor.getColumnIndex("location_id"));
					    		
					    	Logger.logDebug(TAG, 2, "POI loaded: "
					                + "ID = " + id + "; name =  " + name + "; description =  " + description + "; lat = " + latitude + "; lng = " + longitude + "; marker file name = " + markerFilename + "; location id = " + locationId);
					            
					    	GentUndercoverPoi poi = new GentUndercoverPoi(id, name, description, latitude, longitude, markerFilename, locationId);
							
					    	pois.add(poi);
					    	
						} while (cursor.moveToNext() == true);
					}	

					cursor.close();
					
				}
				catch (Exception e) {
					Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
					pois = null;
			           
					if(cursor!=null) {
						try {
							cursor.close();
					    }
					    catch (Exception e1) {
					    	// hide close error
					    }
					}
				}
            }
		}
		
        return pois;
	}

	protected ArrayList<GentUndercoverPoi> getPoisForCurrentRoute() {
		
		Logger.logDebug(TAG, 2, "Getting POIs for current route");
		
		SQLiteDatabase db = getCurrentRouteDatabase();
		
		return getPoisFromDatabase(db);
		
	}	
	
	/**
	 * Reads clues in _id order, which getClueForLocation relies on to return the first clue for a
	 * location; any error returns null.
	 */
	protected ArrayList<GentUndercoverClue> getCluesFromDatabase(SQLiteDatabase db) {
		
		Logger.logDebug(TAG, 2, "Loading Clues from database");
		
		ArrayList<GentUndercoverClue> clues = null;
        
        Cursor cursor = null;
					
        if (db != null) {	
        	clues = new ArrayList<GentUndercoverClue>();
        	
        	synchronized (dbSyncObj)
            {
				try {
					// get all items
					cursor = db.rawQuery(QUERY_CLUES, null);
			 
					// looping through all rows and adding to list
					if (cursor.moveToFirst()) {
					    do {
					        int id = cursor.getInt(cursor.getColumnIndex("_id"));
					        int locationId = cursor.getInt(cursor.getColumnIndex("location_id"));
						    int valueType = cursor.getInt(cursor.getColumnIndex("value_type"));
					        String value = cursor.getString(cursor.getColumnIndex("value"));
						    String correctValue = cursor.getString(cursor.getColumnIndex("correct_value"));
						    String extraHint = cursor.getString(cursor.getColumnIndex("extra_hint"));
						   
						    Logger.logDebug(TAG, 2, "Clue loaded: "
					                + "ID = " + id + "; locationId =  " + locationId + "; valueType =  " + valueType + "; value = " + value + "; correctValue = " + correctValue + "; extraHint = " + extraHint);
							  
						    GentUndercoverClue clue = new GentUndercoverClue(id, locationId, valueType, value, correctValue, extraHint);
					    	
					    	clues.add(clue);
						   
						} while (cursor.moveToNext() == true);
					}	
					
					cursor.close();
					
				}
				catch (Exception e) {
					Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
					clues = null;
			           
					if(cursor!=null) {
						try {
							cursor.close();
					    }
					    catch (Exception e1) {
					    	// hide close error
					    }
					}
				}
			}
		}
		return clues;
	}

	protected ArrayList<GentUndercoverClue> getCluesForCurrentRoute() {
		
		Logger.logDebug(TAG, 2, "Getting clues for current route");
		
		SQLiteDatabase db = getCurrentRouteDatabase();
		
		return getCluesFromDatabase(db);
		
	}	
	
	/**
	 * Saves only the clue's current value, keyed by its id, and closes the handle afterwards.
	 */
	protected boolean updateClueInDatabase(GentUndercoverClue clue, SQLiteDatabase db) {
		
		Logger.logDebug(TAG, 2, "Updating clue in database");
		
		boolean ret = false;
		
        if (db != null) {
        	
            synchronized (dbSyncObj)
            {
        	try {
            	
                // update transaction
                db.execSQL(UPDATE_CLUES, new Object[] 
				{ clue.value, clue.clueId
				});

                ret = true;
            }
            catch (Exception e) {
            	Logger.logError(GentUndercover.getAppContext(), TAG, "", e);
                
            }
        finally {
			db.close();
		}
            }
        }
        
        return ret;
	}

	@Override
	public void onLocationChanged(Location location) {
						
		// update zoom level if necessary, and only when at least the tutorial ended or not shown at all
		if (paused == false && (showTutorial == false || tutorialEnded == true)) {
			// After the final location there is no next one, so fixes are ignored and
			// currentLocation stops updating.
			if (lastVisitedLocationId + 1 < locations.size()) {
				GentUndercoverLocation nextLocation = locations.get(lastVisitedLocationId+1);
				
				Location nextLocationPoint = new Location("NextLocation");
				nextLocationPoint.setLatitude(nextLocation.coordinateLat);
				nextLocationPoint.setLongitude(nextLocation.coordinateLng);
				nextLocationPoint.setTime(new Date().getTime());

				// An accuracy of 0 marks the target as an exact point; only the player's fix
				// carries uncertainty.
				nextLocationPoint.setAccuracy(0);
				
				currentLocation = location;
								
				// Starts from the current zoom, so outside every band below, and on arrival, the
				// zoom is left unchanged.
				int zoomLevel = mapGameZoomLevel;

				// check if within 30 meter
				if (LocationUtil.isLocationWithin30mOfLocation(currentLocation,nextLocationPoint)) {	

					Logger.logDebug(TAG, 1, "Arrived at next location");		
					
					// stop listening for location updates since we arrived
					locationManager.removeListener(this);
					// user arrived, present the tools
					for (GentUndercoverDataControllerListener listener : dataControllerListenerList) {
						listener.openToolNextLocation();
					}						

					FlurryAgent.logEvent("Arrived at location " + nextLocation.locationNumber);

					
				}
				// check if within 50 meter 
				else if 
					(LocationUtil.isLocationWithinXXmOfLocation(50, currentLocation, nextLocationPoint)){
					zoomLevel = settings.getMapMaxZoomLevel();
				}
				// check if within 100 meter 
				else if 
					(LocationUtil.isLocationWithinXXmOfLocation(100, currentLocation, nextLocationPoint)){
					zoomLevel = settings.getMapMaxZoomLevel() - 1;
				}
				// check if within 200 meter 
				else if 
					(LocationUtil.isLocationWithinXXmOfLocation(200, currentLocation, nextLocationPoint)){
					zoomLevel = settings.getMapMaxZoomLevel() - 2;
				}
				
				// Listeners are notified only when the band actually changes, not on every fix.
				if (mapGameZoomLevel != zoomLevel) {
					
					// inform listeners
					mapGameZoomLevel = zoomLevel;
					
					for (GentUndercoverDataControllerListener listener : dataControllerListenerList) {
						listener.mapGameZoomLevelChanged();
					}						
				}
						
			}
		}
		
	}
	
	
	
	/**
	 * Heading updates are ignored.
	 */
	@Override
	public void onHeadingChanged(float newHeading) {
		
	}

	/**
	 * Saves the remaining time only when it has dropped by at least 30 seconds since the last
	 * save. For example, with 3600 stored and 3569 left, the difference of 31 triggers a write and
	 * the next one waits until 3539 or less. At zero or below, the game is stopped, which also
	 * saves the final time, and listeners get timeUp.
	 */
	@Override
	public void updateTimerValue(CountDownTimer countDownTimer) {
		
		
		// check if at least 30 seconds have passed before updating
		if ( (settings.getRemainingSeconds() - this.countDownTimer.getRemainingSeconds()) >= 30) {
			settings.setRemainingSeconds(this.countDownTimer.getRemainingSeconds());

			updateSettings(settings);
		}

			
		for (GentUndercoverDataControllerListener listener : dataControllerListenerList) {
			listener.updateTimeIndicator();
		}

		if (this.countDownTimer.getRemainingSeconds() <= 0) {
			stopGame();

			FlurryAgent.logEvent("Time Up");
			
			for (GentUndercoverDataControllerListener listener : dataControllerListenerList) {
				listener.timeUp();
			}
		}
	}

	public static boolean isInitialized() {
		
		return instance != null;
	}

	/**
	 * recycle frees the bitmap's pixel memory, so the old object must not be drawn afterwards; a
	 * later getProfilePicture reloads it from the saved file.
	 */
	public void clearProfilePicture() {
		if (profilePicture != null) {
			profilePicture.recycle();
		}
		profilePicture = null;
	}

}
