package com.zalvino.gentundercover.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.util.Logger;

/**
 * Resize this view to a certain proportion.
 */
public class ProportionalView extends View {
	
	private static final String TAG = ProportionalView.class.getSimpleName();
	public static final int DIRECTION_VERTICAL = 0;
	public static final int DIRECTION_HORIZONTAL = 1;
	protected int direction = DIRECTION_VERTICAL;
	protected double targetRatio = 1.0;				//the ratio W/H ( e.g 4x3 ratio = 4/3 = 1.3333, 16 x 9 ratio = 16/9 = 1.777777 )
		
	public ProportionalView(Context context) {
		super(context);
	}
	
	public ProportionalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(context, attrs);
	}

	public ProportionalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttrs(context, attrs);
	}
	
	private void readAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.aspectratio);
		direction = a.getInt(0, DIRECTION_VERTICAL);
		a.recycle();
		
		a = context.obtainStyledAttributes(attrs, R.styleable.proportionalframelayout);
		targetRatio = a.getFloat(0, 1.0f);
		a.recycle();
	}
	
	/**
	 * Sets a new W/H ratio and requests a new layout pass.
	 */
	public void setRatio(float newRatio) {
		targetRatio = newRatio;
		requestLayout();
	}
	
	/**
	 * Spec modes are ignored and the derived side is not clamped to the spec, so the measured size
	 * can exceed what the parent offered.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Double division never throws. A zero height gives Infinity or NaN, and NaN never equals
		// the target, so the branches below decide.
		double ratio = (double)width/(double)height; 

		try {
		//ratio can become NaN here; logging failures are ignored
		Logger.logDebug(TAG, 4, "Current Size=" + width + "x" + height + ", W/H=" + ratio + ", Target W/H=" + targetRatio + ", Object="+this.toString());
		}
		catch (Exception e) { }
		
		if (ratio != targetRatio) {
			// Example: width 400 at target 2.0 gives height 200; in horizontal mode, height 200
			// gives width 400.
			if ((direction==DIRECTION_VERTICAL) && (width != 0)) {
				//requested ratio higher; adjust height to match ratio
				height = (int)((double)width/targetRatio);
				
				ratio = (double)width/(double)height; 

				Logger.logDebug(TAG, 4, "New " + width + "x" + height + ", W/H=" + ratio);
			}
			else if ((direction==DIRECTION_HORIZONTAL) && (height != 0)) {
				//requested ratio wider; adjust width to match ratio
				width = (int)((double)height*targetRatio);
				
				ratio = (double)width/(double)height; 

				Logger.logDebug(TAG, 4, "New Size=" + width + "x" + height + ", W/H=" + ratio);
			}
			else {
				Logger.logDebug(TAG, 4, "Ignore resize request, result would be 0x0");
			}
		}
		else {
			Logger.logDebug(TAG, 4, "Ignore resize request, already target ratio");
		}
		
		//DO NOT COMMENT OUT !
		setMeasuredDimension(width, height);
	}

}
