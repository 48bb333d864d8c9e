package com.zalvino.gentundercover.c14tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.model.GentUndercoverLocation;
import com.zalvino.gentundercover.model.GentUndercoverLocationManagerListener;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.DirectionChangedEventListener;
import com.zalvino.gentundercover.util.DistanceDirectionCalculator;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.PopupOKClosedListener;
import com.zalvino.gentundercover.util.PopupYesNoClosedListener;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.SensorEventDirectionListener;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Guides the player toward the target with distance and direction meters. It enables the camera
 * scan when near and facing the target, then shows the result and moves on to
 * C14ToolFoundActivity.
 */
public class C14ToolActivity extends ToolActivityBase implements GentUndercoverLocationManagerListener,DirectionChangedEventListener,C14ScanListener{
	
	protected SensorManager sensorManager;
	protected SensorEventDirectionListener directionListener=null;	
	protected DistanceDirectionCalculator distanceDirectionCalculator=null;
	protected boolean noOrientationSensor;
	protected C14CameraView c14CameraView;

	protected DistanceView distanceView;
	protected DirectionView directionView;
	protected ImageButton btnNext;
	protected View metersFrame;	
	
	protected View pictureTakenContainer;
	protected View pictureNotTakenContainer;
	protected ImageView pictureTakenImageView;
	
	protected String scanPerformedText;
	
	protected TextView debugText;
	protected String debugString;
	protected String debugLocationString;
	protected String debugDirectionString;
	
	private boolean isSearching;	
	
	protected View toolWaitingContainer;
	protected View toolCantFindContainer;
	
	private Timer waitForAccurateTimer;
	private Timer waitForCantFindTimer;
	private Timer skipXPeriaBugTimer;

	private double[] testLats;
	private double[] testLongs;
	private int testLocI=0;
	protected Location debugTargetLocation;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c14tool_c14_tool_activity);
		
		//call initialize to analyze parameters of intent
    	View v = findViewById(R.id.c14tool_c14_tool_activity_layout);    	
    	initialize(v);    
    	
		//Set fonts, use updatefontBase for nicely aligned label (keeping the size of buttons)
    	this.walkTreeDownUpdateFonts(v, TypeFaces.exoDemiBold());
		this.titleLabel.setText("DNA_SCANNER");		
		this.hintPopupText.setText((String)this.toolData.get("c14hint"));
		this.scanPerformedText=(String)toolData.get("foundtext");		
		
		//get references to container FrameLayouts
		FrameLayout distanceFrame= (FrameLayout) this.findViewById(R.id.c14tool_c14_tool_meter_distance_frame);
		FrameLayout directionFrame=(FrameLayout) this.findViewById(R.id.c14tool_c14_tool_meter_direction_frame);
		FrameLayout cameraFrame=(FrameLayout) this.findViewById(R.id.c14tool_c14_tool_camera_frame);
		
		View cameraScanButton=this.findViewById(R.id.c14tool_c14_tool_camera_button);
		this.btnNext=(ImageButton) this.findViewById(R.id.c14tool_c14_tool_next_page_button);
		this.metersFrame=this.findViewById(R.id.c14tool_c14_tool_meters_container);
		this.toolCantFindContainer=this.findViewById(R.id.c14tool_c14_tool_button_cant_find_container);
		this.toolWaitingContainer=findViewById(R.id.c14tool_c14_tool_meters_waiting_container);
		this.pictureTakenContainer=this.findViewById(R.id.c14tool_c14_tool_activity_picture_taken_container);
		this.pictureNotTakenContainer=this.findViewById(R.id.c14tool_c14_tool_activity_picture_not_taken_container);
		this.pictureTakenImageView=(ImageView) this.findViewById(R.id.c14tool_c14_tool_activity_picture_taken_image_view);		
		
		
		//Create Arrow Drawables
		Bitmap bmpDirectionArrow=BitmapFactory.decodeResource(this.getResources(),R.drawable.c14_direction_arrow);
		Bitmap bmpDistanceArrow=BitmapFactory.decodeResource(this.getResources(),R.drawable.c14_distance_arrow);
		
		//Create Overlay bitmap on the c14camera view
		String bmpScanOverlayName=(String)this.toolData.get("overlayimage");
		Bitmap bmpScanOverlay=null;
		try {
			bmpScanOverlay=ResourcesUtil.getBitmapFromImageResourceName(bmpScanOverlayName,this);
		} catch (Exception e) {
			Logger.logError(this,TAG,"Unable to load overlay bitmap.",e);
		}
		
		// Create the view showing the distance to the target
		this.distanceView=new DistanceView(getApplicationContext(),bmpDistanceArrow,null);
		this.distanceView.setMargin(0.0288461538461538, 0.179487179487179);
		//add to frame
		distanceFrame.addView(distanceView);		
		
		// Add the view that is used to draw the CompassView
		this.directionView = new DirectionView(getApplicationContext(),bmpDirectionArrow,null);
		this.directionView.setPivotPointArrow(0.5f, 0.04f);
		this.directionView.setPivotPointCanvas(0.488372093f, 0.03125f);
		//add to frame
		directionFrame.addView(directionView);
		
		
		this.c14CameraView=new C14CameraView(this,cameraFrame,cameraScanButton,bmpScanOverlay,this);		
		
		//Retrieve Target Location from toolData
		Location targetLocation=new Location("TargetLocation");
		// toolData must hold Float values under these keys; any other type throws
		// ClassCastException.
		targetLocation.setLatitude(((Float)toolData.get("locationlat")).floatValue());
		targetLocation.setLongitude(((Float)toolData.get("locationlng")).floatValue());
		
		//Retrieve Start Location from DataController
		GentUndercoverLocation nextLocation=dataController.getNextLocation();
		Location startLocation=new Location("StartLocation");
		startLocation.setLatitude(nextLocation.getCoordinateLat());
		startLocation.setLongitude(nextLocation.getCoordinateLng());
		// Full scale is the start-to-target distance plus 10%. For example, a start 500 m away
		// gives 550 m.
		double totalDistance=startLocation.distanceTo(targetLocation)*1.1;
		this.distanceDirectionCalculator = new DistanceDirectionCalculator(targetLocation, totalDistance);
		// Seeds the calculator with the start location so the meters have values before any fix
		// arrives.
		distanceDirectionCalculator.update(startLocation);
		
		//Get SenserManager
		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		this.directionListener = new SensorEventDirectionListener(this,this);
		
		//Start playing audio loop
        AudioUtil.sharedAudioUtil().playBundleAudio("c14_scanner", true, true);
        
        this.btnNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				nextButtonPressed();			
			}
		});
		
		//set is searching to true
		setIsSearching(true);		
		
		//Init cant find timer
		this.initCantFindTimer();
		
		View cantFindButton=this.findViewById(R.id.c14tool_c14_tool_button_cant_find);
		cantFindButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				onCantFindButtonClicked();	
			}
		});		
		
	}
	/**
	 * Creates timer that shows the cant-find button after a while
	 */
	private void initCantFindTimer() {
		waitForCantFindTimer=new Timer();
		
		// Fires once, 5 minutes after creation, regardless of search state. TimerTask
		// runs off the UI thread, hence the runOnUiThread in the handler.
		waitForCantFindTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				onWaitForCantFindTimerFinished();	
			}			
		},GentUndercoverGlobalConstants.CANT_FIND_DELAY);	
	}

	/**
	 * If the user couldn't find the tool for 5 minutes, show cant find button
	 */
	protected void onWaitForCantFindTimerFinished() {
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				toolCantFindContainer.setVisibility(View.VISIBLE);	
			}
		});		
	}
	
	/** 
	 * User chose that it's impossible to find the tool
	 */
	protected void onCantFindButtonClicked(){
		
		//show popup, confirm that user wants to continue.
		ViewUtil.showYesNoPopup("", 
				"Hiermee sluit je de Scanner en speel je verder. Wil je dit doen?", 
				this, new PopupYesNoClosedListener() {
			
			@Override
			public void OnPopupClosed(boolean yes) {
				//act upon input of user
				if (yes){
					Logger.logDebug(TAG,1,"User clicked yes, closing activity");
					FlurryAgent.logEvent("Can't Find : C14 Tool (yes)");
					// Route 1 shows an extra directions popup before moving on. Other routes
					// continue immediately.
					if (dataController.getRoute()==1){
						ViewUtil.showOKPopup("", "Ga naar de rode poort naast de ingang van het Belfort.",C14ToolActivity.this,new PopupOKClosedListener(){
							@Override
							public void OnPopupClosed() {
								nextButtonPressed();
							}							
						});						
					}
					else{
						nextButtonPressed();
					}
					
				}
				else{
					Logger.logDebug(TAG,1,"User clicked no");
				}
			}
		});
	}
	/**
	 * Called when the search status changes.
	 * If true will show a waiting layer, otherwise show normal layer
	 */
	private void setIsSearching(boolean b) {
		// While true, location updates only check accuracy and never reach the calculator.
		isSearching=b;
		if (b){			
			Logger.logDebug(TAG, 3, "Switched to searching");
			
			//stop time out timer if still running
			if (waitForAccurateTimer!=null){
				waitForAccurateTimer.cancel();
			}
			
			//Init timeout timer, if no accurate position has been found in time, present cant find button
			initWaitForAccurateLocationTimer();
			
			//enable the waiting view
			runOnUiThread(new Runnable(){				
				@Override
				public void run() {
					metersFrame.setVisibility(View.GONE);
					toolWaitingContainer.setVisibility(View.VISIBLE);					
				}				
			});			
		}
		else {			
			Logger.logDebug(TAG, 3, "Switched to not searching anymore");			
			
			if (waitForAccurateTimer!=null){
				waitForAccurateTimer.cancel();
			}
			//disable the waiting view
			runOnUiThread(new Runnable(){				
				@Override
				public void run() {
					metersFrame.setVisibility(View.VISIBLE);
					toolWaitingContainer.setVisibility(View.GONE);					
				}				
			});
		}		
	}
	


	/**
	 * Starts a timer that notifies the user if no accurate position
	 * has been found after 2 minutes.
	 */
	private void initWaitForAccurateLocationTimer() {
		Logger.logDebug(TAG, 3, "Start time out timer");	
		waitForAccurateTimer=new Timer();
		
		waitForAccurateTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				onWaitForAccurateLocationTimerFinished();	
			}			
		},GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_TIMEOUT_TIME);	
	}

	/**
	 * Called if the user has been searching too long for an accurate location
	 */
	protected void onWaitForAccurateLocationTimerFinished() {
		Logger.logDebug(TAG,3,"Search for location timed out");		
		
		
		ViewUtil.showOKPopup("GEEN ACCURATE POSITIE",
				"Je huidige positie is niet accuraat genoeg voor de Scanner. Controleer of je GPS aanstaat en probeer opnieuw. Als het niet lukt, gebruik dan de 'Ik vind het niet'-knop", 
				this);
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				toolCantFindContainer.setVisibility(View.VISIBLE);	
			}
		});		
		
	}

	public void onResume() {
		super.onResume();
		// Every resume returns to searching, so a fresh accurate fix is needed before the meters
		// update again.
		setIsSearching(true);
		// check for an orientation/compass sensor
		
		List<Sensor> mySensors = this.sensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);

		if (mySensors.isEmpty()) {			
			Logger.logError(this,TAG,"no orientation/compass sensor found");
			
			// With no orientation sensor, updateScanPossible enables the scan button without a
			// direction check.
			noOrientationSensor = true;
		} else {
			
			// Only the first orientation sensor is used.
			this.sensorManager.registerListener(directionListener,
					mySensors.get(0), SensorManager.SENSOR_DELAY_UI);
		}
		//register in the service/datacontroller
		dataController.getLocationManager().addListener(this);
		this.c14CameraView.resume();

	}

	@Override
	protected void onDestroy() {
		waitForCantFindTimer.cancel();
		super.onDestroy();
	}

	public void onPause() {
		this.unregisterSensors();
		if (waitForAccurateTimer!=null){
			waitForAccurateTimer.cancel();
		}		
		super.onPause();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the found activity started in nextButtonPressed. Its result is relayed
		// by reusing this activity's own intent, with the same result code.
		if (requestCode==1){
			//relay results from current activity to previous one (tell hint was shown and scan was performed)
			Intent output=this.getIntent();
			output.putExtra("secondScreenOpened", true);
			boolean hintShownOnSecondPage=data.getBooleanExtra("hintShown",false);
			output.putExtra("hintShown", hintShownOnSecondPage);
			setResult(resultCode,output);
			finish();
		}
	}
	
	/**
	 * Also pauses the camera. It runs from both onPause and onScanPerformed, so it can run twice.
	 */
	protected void unregisterSensors() {
		this.c14CameraView.pause();
		this.sensorManager.unregisterListener(directionListener);
		dataController.getLocationManager().removeListener(this);
	}		 
	
	/**
	 * The thresholds give hysteresis: enable under 25 m and 15°, disable over 40 m or 30°. In
	 * between, for example at 30 m and 20°, the button keeps its previous state, so it does not
	 * flicker at a boundary.
	 */
	protected void updateScanPossible() {	
		if (!distanceDirectionCalculator.isCurrentLocationSet()){
			this.c14CameraView.setScanButton(false);
		}
		
		//Allow scan button to be enabled in case of lack of angle sensor
		if (noOrientationSensor) this.c14CameraView.setScanButton(true);
		
		//scan possible within 25 m and 15 degrees
		if (distanceDirectionCalculator.getDistanceAbsolute()<25 
				&& Math.abs(distanceDirectionCalculator.getAngle())<15){
			this.c14CameraView.setScanButton(true);
		}
		//scan not possible beyond 40 m or 30 degrees
		else if (distanceDirectionCalculator.getDistanceAbsolute()>40 
				|| Math.abs(distanceDirectionCalculator.getAngle())>30){
			this.c14CameraView.setScanButton(false);
		}
	}
	
	/**
	 * Redraw the bitmap in DirectionView compassView, according to the
	 * current direction.
	 */
	protected void redrawViews() {
		// View updates and invalidate must run on the UI thread; sensor and location callbacks
		// call this.
		this.runOnUiThread(new Runnable(){
			public void run() {
				//first distance, then direction
				distanceView.setDistanceArrowLocation(distanceDirectionCalculator.getDistancePercentage());
				distanceView.invalidate();
				directionView.setDirectionArrowAngle(distanceDirectionCalculator.getAngle());
				directionView.invalidate();
				}
		});
	}
	
	protected void nextButtonPressed() {
		// VERDER and the skip timer both lead here: whichever comes first opens the found screen, once
		if (skipXPeriaBugTimer!=null) skipXPeriaBugTimer.cancel();
		// Open Find activity
		final Intent intent = new Intent(getApplicationContext(),
				C14ToolFoundActivity.class);
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(intent, 1);
		AudioUtil.sharedAudioUtil().stopAudio();		
	}	

	

	@Override
	public void onDirectionChanged(float newAzimut) {
		//recalculate the angle with the new azimut
		distanceDirectionCalculator.update(newAzimut);        
        updateScanPossible();
        redrawViews();		
	}
	
	/**
	 * Waits for an accurate position, then updates distance and direction
	 */
	@Override
	public void onLocationChanged(Location newLocation) {

		if(isSearching){
			//accept an accuracy below 100 m
			if(newLocation.getAccuracy()<GentUndercoverGlobalConstants.LOCATION_WAIT_FOR_DESIRED_ACCURANCY){
				setIsSearching(false);
			}
			else{
				Logger.logDebug(TAG,10,"Inaccurate position: "+newLocation.getAccuracy());
			}			
		}
		else{
			//Only update once an accurate position was found
			distanceDirectionCalculator.update(newLocation);
			updateScanPossible();
	        redrawViews();
		}	
	}

	@Override
	public void onHeadingChanged(float heading) {
	}	
	
	//when a scan has been performed by the C14Camera View, make screen invisible and show 2nd controls (picture to be used as archive)	
	public void onScanPerformed(Bitmap pictureWithOverlay){
		//Release resources and unsubscribe for events (direction, location)
		this.unregisterSensors();
		
		//stop audio
		AudioUtil.sharedAudioUtil().stopAudio();
		
		//show image, with text
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {				
				//hide scan preview
				Logger.logDebug(TAG, 3, "Hiding Scan preview, showing result");
				pictureNotTakenContainer.setVisibility(View.GONE);
				pictureTakenContainer.setVisibility(View.VISIBLE);
				pictureTakenImageView.setImageBitmap(pictureWithOverlay);
				TextView scanExplanation=(TextView)findViewById(R.id.c14tool_c14_tool_activity_explanation);
				scanExplanation.setText(scanPerformedText);
				//revert to normal size text (some scan texts are quite long)
				scanExplanation.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normallarge));
			}
		});
		
		//START SKIP TIMER
		skipXPeriaBugTimer=new Timer();
		// Moves on to the found activity 5000 ms after the scan unless next was pressed before.
		skipXPeriaBugTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				nextButtonPressed();					
			}			
		},5000L);	
	}
	
		
	//called when the test button is clicked, for testing
	private void onTestButtonClick(){
		Logger.logDebug(TAG, 3, "Test Button Clicked");
		Logger.logDebug(TAG, 1, "Not in test mode");
	}
}
