package com.zalvino.gentundercover.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.util.Logger;

/**
 * FrameLayout that can force its width compared to its height
 * and use that to override its parent's original LayoutParams.
 * For example you can use this to make a layout square:
 *    <com.zalvino.gentundercover.views.ProportionalFrameLayout
 *    xmlns:app="http://schemas.android.com/apk/res/com.zalvino.gentundercover"
 *       android:layout_width="fill_parent"
 *       android:layout_height="wrap_content"
 *       app:targetratio="1.0">
 *    </com.zalvino.gentundercover.views.ProportionalFrameLayout>
 *
 * Be careful of using this. It is very tricky to get it to override
 * the parent's layout parameters.
 * If the parent is a linearlayout, the layout width/height values are crucial !
 */
public class ProportionalFrameLayout extends FrameLayout {

	protected static final String TAG = ProportionalFrameLayout.class.getSimpleName();
	public static final int RESIZE_AUTO = 0;									//resize automatically
	public static final int RESIZE_ADJUST_HEIGHT = 1;							//always adjust height to match targetRatio
	protected double targetRatio = 1.0;
	protected int resizeMode = RESIZE_AUTO;					//automatically determine if we need to adjust width or height
	
	public ProportionalFrameLayout(Context context) {
		super(context);
	}
	
	public ProportionalFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(context, attrs);
	}
    
    public ProportionalFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	readAttrs(context, attrs);
    }
    
    /**
     * Attribute indexes follow the order of the proportionalframelayout styleable: 0 is the ratio,
     * 1 the resize mode. Absent attributes give ratio 1.0 and auto mode.
     */
    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.proportionalframelayout);
        targetRatio = a.getFloat(0, 1.0f);
        resizeMode = a.getInt(1, RESIZE_AUTO);
        a.recycle();
        Logger.logDebug(TAG, 4, "Read attributes: targetratio=" + targetRatio + " resizeMode=" + resizeMode);
    }
    
    public double getTargetRatio() {
    	return targetRatio;
    }
    
    //holds next layout EL widths & heights
    LayoutSet set = new LayoutSet();
    /**
     * Writes the proportional size into this view's own LayoutParams and asks the parent for a new
     * layout, so the parent places it at that size on the next pass.
     */
    @Override
    protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {
    	set.width = wNew;
    	set.height = hNew;
    	calculateNewLayout(set);
    	ViewParent p = getParent();
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	// Exact class test: the cast to FrameLayout.LayoutParams below only holds when the parent
    	// is a plain FrameLayout.
    	if (p.getClass() == FrameLayout.class) {
    		((FrameLayout.LayoutParams)lp).gravity = Gravity.CENTER;
    	}
    	lp.height = set.height;
    	lp.width = set.width;
    	setLayoutParams(lp);

    	final ViewGroup parentView = (ViewGroup)p;
    	// Posted so the redraw and relayout run after the current layout pass instead of during
    	// it.
    	parentView.post(new Runnable() {
			
			@Override
			public void run() {
				invalidate();
	    		parentView.requestLayout();
			}
		});
    	super.onSizeChanged(set.width, set.height, wOld, hOld);
    }
        
	/**
	 * Returns false when nothing changed (0x0, or ratio already met). Returns true otherwise,
	 * including when the parent is missing or unsupported and the set is left as is.
	 */
	private boolean calculateNewLayout(LayoutSet layoutToAdjust) {
		if (layoutToAdjust.width == 0 && layoutToAdjust.height == 0) {
			Logger.logDebug(TAG, 3, "Skipping resize of layout element, received 0 width and 0 height.");
			return false;
		}
		
		Logger.logDebug(TAG, 3, "Resizing ProportionalFrameLayout");
		
		ViewParent p = getParent();
		if (p == null) {
			Logger.logDebug(TAG, 1, "Not resizing, expecting a parent.");
			return true;
		}
		
		if (p.getClass() != FrameLayout.class && p.getClass() != LinearLayout.class) {
			Logger.logDebug(TAG, 1, "Not resizing, expecting parent type: FrameLayout, LinearLayout. Got: " + p.getClass());
			return true;
		}
		
		double ratio = (double)layoutToAdjust.width/(double)layoutToAdjust.height;
		Logger.logDebug(TAG, 4, "target W/H = " + targetRatio);
		Logger.logDebug(TAG, 4, "Current  W = " + layoutToAdjust.width);
		Logger.logDebug(TAG, 4, "         H = " + layoutToAdjust.height);
		Logger.logDebug(TAG, 4, "       W/H = " + ratio);

		if (ratio == targetRatio) {
			//this is a good ratio; no need to resize
			Logger.logDebug(TAG, 3, "Current ratio is target ratio. No resizing needed.");
			return false;
		}
		
		//resize !
		if (resizeMode == RESIZE_ADJUST_HEIGHT) {
			resizeAdjustHeight(layoutToAdjust, targetRatio);
		}
		else {
			resizeAuto(layoutToAdjust, ratio, targetRatio);
		}

		//make sure to capture the real target ratio after resizing (err on the conservative side)
		double realRatio = (double)layoutToAdjust.width/(double)layoutToAdjust.height;
		Logger.logDebug(TAG, 4, "Resized  W = " + layoutToAdjust.width);
		Logger.logDebug(TAG, 4, "         H = " + layoutToAdjust.height);
		Logger.logDebug(TAG, 4, "       W/H = " + realRatio);
		
		// Keeps the ratio reached after flooring, so a later call with the same sizes matches and
		// returns early. Example: width 100 at target 0.3 gives height 333 and a stored ratio of
		// about 0.3003.
		targetRatio = realRatio;		
		return true;
	}
	
	/**
	 * Only ever shrinks one side, so the result fits inside the original box. Example: 400x300 at
	 * target 1.0 becomes 300x300.
	 */
	private static void resizeAuto(LayoutSet layoutSet, double currentRatio, double targetRatio) {
		if (currentRatio > targetRatio) {
			//too wide, make less wide
			layoutSet.width = (int)Math.floor(layoutSet.height * targetRatio);
		}
		else {
			//too less wide, make more wide
			layoutSet.height = (int)Math.floor(layoutSet.width / targetRatio);			
		}
	}
	
	/**
	 * Width stays; height may grow or shrink. Example: width 300 at target 1.5 gives height 200.
	 */
	private static void resizeAdjustHeight(LayoutSet layoutSet, double targetRatio) {
		int height = (int)Math.floor(layoutSet.width / targetRatio);
		layoutSet.height = height;
	}
	
	//just a holder for heights & widths
	class LayoutSet {
		public int width;
		public int height;
	}
}
