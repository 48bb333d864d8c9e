/*
 * Forwards compass azimuth readings to a DirectionChangedEventListener, shifting them by -90
 * degrees on landscape-default devices and skipping readings equal to the last one sent.
 */
package com.zalvino.gentundercover.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorEventDirectionListener implements SensorEventListener
{
	private static final String TAG = SensorEventDirectionListener.class.getSimpleName();
	
	protected DirectionChangedEventListener listener;
	protected float prevAzimut;
	// on a tablet the default may be landscape. in that case -90 degrees
	protected float tabletCorrection = 0f;
	
	public SensorEventDirectionListener(DirectionChangedEventListener listener, Activity activity)
	{
		this.listener = listener;
		
		if(ViewUtil.isLandscapeDefault(activity))
		{
			tabletCorrection = -90;
		}
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float[] values = event.values;
		try
		{
			// values[0] is taken as the azimuth; on a landscape-default device a raw 100 becomes
			// 10.
			float newAzimut = values[0]; 
			
			// prevAzimut starts at 0, so a first corrected reading of exactly 0 is not reported.
			if(newAzimut + tabletCorrection != prevAzimut)
			{
				newAzimut += tabletCorrection;
				
				prevAzimut = newAzimut;
				listener.onDirectionChanged(newAzimut);
			}
		}
		catch (Exception e) 
		{
			// With a null context, errors raised here never try to show a toast.
			Logger.logError(null, TAG, "Error while reading direction values",e);
		}
	}

}
