package com.zalvino.gentundercover.views;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zalvino.gentundercover.util.Logger;

/**
 * TextView that is auto-fitted to the surface of its parent. When the height/width changes (eg. rotate screen) 
 * the size of the text is calculated again.
 * 
 * Best practice: set on TextView width=match_parent and height=match_parent
 *
 */
public class AutoFitTextView extends TextView {
	
	private final static String TAG = AutoFitTextView.class.getSimpleName();
	
    /** Maximum iterations with which to test text size */
    protected final static int MAX_ITERATION = 50;        
    /** Listener to support onResizeText event */
    private AutoFitTextViewResizeListener listener;
    /** Current text size within the TextView */
    private float curTextSize;    
    /** View Object canvas size */
    private int curCanvasHeight;
    private int curCanvasWidth;
    /** Add line space between lines */
    protected float curLineSpacingAdd = 0f;
    /**
     * The same spacing is used for measuring and for drawing, so the measured height matches the
     * drawn height.
     */
    protected float curLineSpacingMult = 1.0f;
    /**
     * Last canvas size a fit was computed for; zero until the first completed resize.
     */
    private int prevCanvasWidth = 0;
    private int prevCanvasHeight = 0;
    /** Currently displayed text */
    private String curText;
    /** Paint of the TextView at the moment of the resize request */
    private TextPaint curTextPaint;
    
    /**
     * Counts textFits calls across all step sizes of one search and is capped by MAX_ITERATION.
     */
    private int testIterations; // counts the number of iterations
	
	
	/** ------------------------------------
	 * CONSTRUCTOR(S)
	 *  ------------------------------------ */
	
    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Top gravity and zero padding let the text use the whole view height that the fit is
        // measured against.
        setGravity(Gravity.TOP);
        setPadding(0, 0, 0, 0); // set no padding by default
    }

    public AutoFitTextView(Context context) {
        this(context, null);
        setGravity(Gravity.TOP);
        setPadding(0, 0, 0, 0); // set no padding by default
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setGravity(Gravity.TOP);
        setPadding(0, 0, 0, 0); // set no padding by default
    }
	
	
	/** ------------------------------------
	 * EVENT LISTENER(S)
	 *  ------------------------------------ */

    /* Re Size Handler */
    public interface AutoFitTextViewResizeListener {
        void onTextResized(float textSize);
    }
	
	
	/** ------------------------------------
	 * METHODS
	 *  ------------------------------------ */
	
    /**
     * Set the event listener for On Text Resized event
     * @param listener The listener for on text resized event
     */
    public void setOnTextResizesToFitListener(AutoFitTextViewResizeListener listener) {
        this.listener = listener;
    }
    
    
	/**
	 * Called when the Layout changes (size changed) of the view
	 * Resize text to a calculated size (that fits the view)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
        {
        	
            int viewWidth = right - left;
            int viewHeight = bottom - top;
            int viewPaddingTop = getCompoundPaddingTop();
            int viewPaddingBottom = getCompoundPaddingBottom();
            int viewPaddingLeft = getCompoundPaddingLeft();
            int viewPaddingRight = getCompoundPaddingRight();
            
            CharSequence curTextObject = getText();
            
        	if (curTextObject instanceof Spannable)
        	{
        		curText = ((Spannable) curTextObject).toString();
        		Logger.logDebug(TAG, 3, "Text is stored as Spannable: " + curText);
        	}
        	else if (curTextObject instanceof SpannedString)
        	{
        		curText = ((SpannedString) curTextObject).toString();
        		Logger.logDebug(TAG, 3, "Text is stored as SpannedString: " + curText);
        	}
        	else if (curTextObject instanceof Editable)
        	{
        		curText = ((Editable) curTextObject).toString();
        		Logger.logDebug(TAG, 3, "Text is stored as Editable: " + curText);
        	}
        	else
        	{
        		try
        		{
        			// Other CharSequence types fail this cast. The resize is then skipped and the
        			// old text size stays.
        			curText = (String) getText();	// throws exception when conversion fails
        		}
        		catch (Exception ex)
        		{
        			Logger.logDebug(TAG, 3, "Ignore resize request (unable to convert text to string : " + ex.getLocalizedMessage() + ")");
        			return;
        		}
        	}
        	
        	// Compound padding includes compound drawables as well as the padding.
        	curCanvasWidth = viewWidth - viewPaddingLeft - viewPaddingRight;
        	curCanvasHeight = viewHeight - viewPaddingTop - viewPaddingBottom;
        	
        	curTextPaint = getPaint();
        	// This value is only logged, because the search below restarts from 1.
        	curTextSize = curTextPaint.getTextSize();
        	
        	if (curText == null || curText.length() == 0) // if there is no text -> don't do anything ...
        	{
        		Logger.logDebug(TAG, 3, "Ignore resize request (null text)");
        		return;
        	}
        	
        	if (viewHeight <= 0 || viewWidth <= 0) // view is probably not finished drawing yet
        	{
        		Logger.logDebug(TAG, 3, "Ignore resize request (view without size)");
        		return;
        	}
        	
        	// The fit depends only on canvas size: new text in an unchanged size keeps the
        	// previous text size. This check also stops repeated layout passes from rerunning the
        	// search.
        	if (curCanvasWidth == prevCanvasWidth && curCanvasHeight == prevCanvasHeight)
        	{
        		Logger.logDebug(TAG, 3, "Ignore resize request (view didn't resize after previous text size calculations)");
        		return;
        	}

    		Logger.logDebug(TAG, 3, "Resize needed: " +
    				"ViewSize=" + viewWidth + "x" + viewHeight +
    				", Padding=" + viewPaddingLeft + " " + viewPaddingTop + " " + viewPaddingRight + " " + viewPaddingBottom +
    				", TextSize=" + this.getTextSize() + ", Paint.TextSize=" + curTextSize +
    				", Text='" + curText + "'");
        	
        	testIterations = 0;
        	// Example: if sizes up to 67 fit, the steps test 51 yes, 101 no, 61 yes, 71 no, 64 and
        	// 67 yes, 70 no, 68 no. That gives 67 after 8 tests. Size 1 itself is never tested, so
        	// it is kept even if it does not fit.
        	curTextSize = 1;
    		
            // grow the text size in decreasing steps while the text still fits
            while (textFits(curTextSize + 50) && testIterations < MAX_ITERATION){
            	curTextSize += 50;
            }
            while (textFits(curTextSize + 10) && testIterations < MAX_ITERATION){
            	curTextSize += 10;
            }
            while (textFits(curTextSize + 3) && testIterations < MAX_ITERATION){
            	curTextSize += 3;
            }
            while (textFits(curTextSize + 1) && testIterations < MAX_ITERATION){
            	curTextSize += 1;
            }
            
            //hint: setTextSize -> unit of the text size is scaled pixels (SP)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, curTextSize);
            setLineSpacing(curLineSpacingAdd, curLineSpacingMult);
            
        	// Stored only after a full search; the early returns leave the previous values.
        	prevCanvasWidth = curCanvasWidth;
        	prevCanvasHeight = curCanvasHeight;
            	
    		Logger.logDebug(TAG, 3,
    				"New: TextSize=" + this.getTextSize() + ", Iterations=" + testIterations +
    				", view=" + this.getWidth() + "x" + this.getHeight());
           	
    		if (listener != null)
    		{
    			// The size is passed in SP.
    			listener.onTextResized(curTextSize);
    		}
            	
        }
		
	}


    /**
     * Tests if the given size fits with in the available space
     * @param size Font Size
     * @return true If the text would fit within the canvas height
     */
    private boolean textFits(final float size) 
    {
    	
    	testIterations++; // increase number of attempted resizes by 1
    	
        int resultingHeight = calcTextHeight(size);
        
        // Only height is checked. Width is handled by wrapping lines at the canvas width.
        return (resultingHeight <= curCanvasHeight);
    	
    }
    
    
    /**
     * Calculate text height for this font size
     * @param size
     * @return
     */
    protected int calcTextHeight(final float size)
    {

        // Sets the view's real text size as a side effect. The layout below then wraps with the
        // same paint and spacing used for drawing, with font padding included.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        TextPaint test = getPaint();
        StaticLayout layout = new StaticLayout(curText, test, curCanvasWidth, Layout.Alignment.ALIGN_NORMAL, curLineSpacingMult, curLineSpacingAdd, true);
        return layout.getHeight();
        
    }
    
   
}
