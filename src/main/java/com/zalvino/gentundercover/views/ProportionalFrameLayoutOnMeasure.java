package com.zalvino.gentundercover.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.util.Logger;

/**
 * Resize this layout to a certain proportion.
 * In contrast to using the original <ProportionalFrameLayout/> 
 * this version should be used inside an existing 'save'
 * layout, is a layout such as RelativeLayout or FrameLayout.
 * 
 * Supports 'wrap_content' for both width and height in the 'save' layouts.
 * This limits the values of targetRatio that can be passed as a param
 * ( try 0.5f and 2.0f, see what happens, but should look ok for now ).
 * 
 * TODO: Would like to include support for:
 * layout_width=fill_parent
 * layout_height=wrap_content
 * But, that's not realistic for the time being
 */
public class ProportionalFrameLayoutOnMeasure extends FrameLayout {
	
	private static final String TAG = ProportionalFrameLayoutOnMeasure.class.getSimpleName();
	public static final int DIRECTION_VERTICAL = 0;
	public static final int DIRECTION_HORIZONTAL = 1;
	protected int direction = DIRECTION_VERTICAL;
	protected double targetRatio = 1.0;				//the ratio W/H ( e.g 4x3 ratio = 4/3 = 1.3333, 16 x 9 ratio = 16/9 = 1.777777 )
		
	public ProportionalFrameLayoutOnMeasure(Context context) {
		super(context);
	}
	
	public ProportionalFrameLayoutOnMeasure(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(context, attrs);
	}

	public ProportionalFrameLayoutOnMeasure(Context context, AttributeSet attrs, int defStyle) {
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
	 * Only the spec sizes are used, not their modes, and the derived side is not clamped to the
	 * spec. The child measurements made by the super call are replaced by the loop at the end.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int testWidth = MeasureSpec.getSize(widthMeasureSpec);
		int testHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width = testWidth;
		int height = testHeight;
		double ratio = (double)width/(double)height; 
		
		Logger.logDebug(TAG, 4, "Current Size=" + width + "x" + height + ", W/H=" + ratio + ", Target W/H=" + targetRatio + ", Object="+this.toString());
		if (ratio != targetRatio) {
			// Vertical keeps the width and derives the height; horizontal does the reverse.
			// Example: width 400 at target 2.0 gives height 200.
			if ((direction==DIRECTION_VERTICAL) && (width != 0)) {
				//requested ratio higher; adjust height to match ratio
				width = testWidth;
				height = (int)((double)width/targetRatio);
				
				ratio = (double)width/(double)height; 

				Logger.logDebug(TAG, 4, "New " + width + "x" + height + ", W/H=" + ratio);
			}
			else if ((direction==DIRECTION_HORIZONTAL) && (height != 0)) {
				//requested ratio wider; adjust width to match ratio
				width = (int)((double)height*targetRatio);
				height = testHeight;
				
				ratio = (double)width/(double)height; 

				Logger.logDebug(TAG, 4, "New Size=" + width + "x" + height + ", W/H=" + ratio);
			}
			else {
				// A zero kept side leaves both spec sizes unchanged.
				Logger.logDebug(TAG, 4, "Ignore resize request, result would be 0x0");
			}
		}
		else {
			Logger.logDebug(TAG, 4, "Ignore resize request, already target ratio");
		}
		
		//DO NOT COMMENT OUT !
		//we have to do child measurements ourselves
		//(especially with height=wrap_content, width=fill_parent configs) is not ideal
		setMeasuredDimension(width, height);
		// Children are forced to exactly this view's final size, whatever their own LayoutParams
		// ask for.
		for (int i=0, c = getChildCount(); i < c; i++) {
			View v = getChildAt(i);
			v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					  View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		}
	}
}
