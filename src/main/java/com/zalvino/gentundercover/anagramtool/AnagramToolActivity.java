/*
 * Sets up the anagram puzzle screen from the data of the next tool at the next location provided
 * by dataController. It reads the grid size, spacing fractions, value type, starting element IDs
 * and target element IDs. It builds one tile per starting ID and passes everything to
 * AnagramToolView. It then connects the view to a ShakeListener. That listener is registered on
 * the accelerometer in onResume and unregistered in onPause, so a shake calls the view's onShake
 * only while the screen is in front.
 */
package com.zalvino.gentundercover.anagramtool;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.ToolActivityBase;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.util.ListUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.TypeFaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnagramToolActivity extends ToolActivityBase {

	protected SensorManager sensorManager;
	protected ShakeListener shakeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.anagramtool_anagram_tool_activity);

		View root = findViewById(R.id.anagramtool_anagram_tool_activity_layout);
		initialize(root);
		titleLabel.setText("ANAGRAM_TOOL");

		AnagramToolView anagramToolView = (AnagramToolView) findViewById(R.id.anagramtool_anagram_tool_view);

		try {
			// The whole parse sits in one try. A ClassCastException is logged and rethrown, so
			// onCreate fails. Any other exception, such as a missing key or a rejected setup
			// argument, is only logged. The screen then opens with a view whose userInitialized
			// stayed false.
			HashMap<String, Object> toolData = dataController
					.getNextLocation()
					.getNextTool()
					.getToolData();

			// The stored value is a Float object, so it is cast to Float, unboxed to float and
			// truncated, for example 3.0f becomes 3. A value of any other type throws
			// ClassCastException here.
			int numberOfRows = (int) (float) (Float) toolData
					.get("numberofrows");
			int numberOfColumns = (int) (float) (Float) toolData
					.get("numberofcolumns");

			List<Float> horizontalSpacingPercentage = ListUtil.dbStringToFloatList(toolData.get("horizontalSpacingPercentage").toString());
			List<Float> verticalSpacingPercentage = ListUtil.dbStringToFloatList(toolData.get("verticalSpacingPercentage").toString());
			int valuetype = (int) (float)(Float)toolData.get("valuetype");
			// The initial list gives the tile order shown first. The correct list stays as plain
			// ID strings that the view compares tile IDs against, cell by cell.
			List<String> initialLocationElements = ListUtil.dbStringToList(toolData.get("initial").toString(), String.class);
			List<String> correctLocationElements = ListUtil.dbStringToList(toolData.get("correct").toString(), String.class);
			List<IAnagramToolElementView> initialLocationViewElements = createViewElements(valuetype, initialLocationElements);
			
			try {
				// If we have an error parsing the image we can still continue
				ImageView anagramToolBackground = (ImageView) findViewById(R.id.anagramtool_anagram_tool_background);
				// The numeric value type selects the numbers background, and every other value
				// type selects the image background.
				anagramToolBackground.setBackgroundDrawable(ResourcesUtil.getDrawableFromImageResourceName(valuetype == GentUndercoverGlobalConstants.VALUE_TYPE_NUMERIC ? "anagram_background_numbers" : "anagram_background_image", this));
				anagramToolBackground.setScaleType(ImageView.ScaleType.FIT_XY);
			} catch (Exception ex) {
				Logger.logDebug(TAG, 1, "Unable to set background from resource");
			}
			
			anagramToolView.setUpToolWithInitialLocationElements(initialLocationViewElements, correctLocationElements, numberOfRows, numberOfColumns, horizontalSpacingPercentage, verticalSpacingPercentage);

		} catch (ClassCastException ex) {
			Logger.logDebug(TAG, 1, "Some values from toolData could not be cast (AnagramTool)");
			throw ex;
		} catch (Exception ex) {
			Logger.logError(this.getApplicationContext(), TAG, "Some values could not be parsed correctly from toolData (AnagramTool)", ex);
		}

		// These steps run even after a parse failure, so onResume and onPause always find a
		// listener and a sensor manager.
		shakeListener = new ShakeListener();
		shakeListener.RegisterShakeEventListener(anagramToolView);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		TextView view = (TextView) findViewById(R.id.anagramtool_anagram_tool_activity_explanation);
		view.setTypeface(TypeFaces.exoDemiBold());
	}
	
	/**
	 * Maps each ID string, in order, to a tile. The image type makes an image tile whose ID and
	 * drawable name are both the string. The numeric type makes a letter tile. An unknown type
	 * logs an error and still falls back to a letter tile, so the list size always matches the
	 * input.
	 */
	private List<IAnagramToolElementView> createViewElements(int valuetype, List<String> correctLocationElements) {
		List<IAnagramToolElementView> list = new ArrayList<IAnagramToolElementView>();
		
		for (String s : correctLocationElements) {
			if (valuetype == GentUndercoverGlobalConstants.VALUE_TYPE_IMAGE) {
				list.add(new AnagramToolElementImage(s, s, this));
			} else if (valuetype == GentUndercoverGlobalConstants.VALUE_TYPE_NUMERIC) {
				list.add(new AnagramToolElementLetter(s, this));
			} else {
				Logger.logError(this, TAG, "Unable to create list of view elements. Unknown value type.");
				list.add(new AnagramToolElementLetter(s, this));
			}
		}
		
		return list;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		Logger.logDebug(TAG, 3, "Register Sensors");
		// getDefaultSensor returns null on devices without an accelerometer, so shaking is simply
		// unavailable there. SENSOR_DELAY_GAME asks for a fast update rate.
		Sensor sensorAccellerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensorAccellerometer != null) {
			sensorManager.registerListener(shakeListener, sensorAccellerometer, SensorManager.SENSOR_DELAY_GAME);
		} else {
			Logger.logDebug(TAG, 3, "No Accelerometer found");
		}
	}

	@Override
	public void onPause() {
		Logger.logDebug(TAG, 4, "Unregister Sensors");
		// Guards against a null sensorManager; unregistering stops shake events while the screen
		// is not visible.
		if (sensorManager != null) {
			sensorManager.unregisterListener(shakeListener);
		}

		super.onPause();
	}
}
