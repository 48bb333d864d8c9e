package com.zalvino.gentundercover.c14tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.util.Logger;

/**
 * Full-size view that draws an arrow bitmap over a background bitmap. The arrow is rotated about a
 * pivot and smoothed over recent angles.
 */
public class DirectionView extends View
{
	private final static String TAG = DirectionView.class.getSimpleName();
	
	protected Paint					paint						= new Paint();
	protected double				directionArrowAngle			= 0;
	protected float					canvasPivotPointX			= 0;
	protected float					canvasPivotPointY			= 0;
	protected boolean				canvasPivotPointSet			= false;
	protected float					indicatorPivotPointX		= 0;
	protected float					indicatorPivotPointY		= 0;
	protected boolean				indicatorPivotPointSet		= false;
	/**
	 * Number of frames averaged. The averaging loop in updateAngleBuffer runs to this value, so it
	 * must match the array length between resets.
	 */
	protected int					angleBufferSize				= 5;
	Bitmap							bmpDirectionArrow;
	
	Bitmap							bmpDirectionArrowScaled;
	protected double[]				angleBuffer;
	protected int					angleBufferIndex;
	protected double				bufferedAngle;
	protected Matrix				matrix;
	
	public DirectionView(final Context context, final Bitmap directionArrow, final Bitmap background)
	{
		super(context);
		bmpDirectionArrow = directionArrow;
		setBackgroundColor(getResources().getColor(R.color.transparent_color));
		setBackgroundDrawable(new BitmapDrawable(background));
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL);
		matrix = new Matrix();
	}
	
	/**
	 * Sets the pivot point of the direction indicator on this canvas. Expressed as a fraction of the view
	 * width/height.
	 */
	public void setPivotPointCanvas(final float pivotPointX, final float pivotPointY)
	{
		canvasPivotPointSet = true;
		canvasPivotPointX = pivotPointX;
		canvasPivotPointY = pivotPointY;
	}
	
	/**
	 * Sets the pivot point of the direction indicator arrow. The point about which the arrow rotates. Expressed as a
	 * fraction of the arrow bitmap width/height.
	 */
	public void setPivotPointArrow(final float pivotPointX, final float pivotPointY)
	{
		indicatorPivotPointSet = true;
		indicatorPivotPointX = pivotPointX;
		indicatorPivotPointY = pivotPointY;
	}
	
	/**
	 * Sets the angle, in degrees, at which the indicator is drawn.
	 */
	public void setDirectionArrowAngle(final double angle)
	{
		directionArrowAngle = angle;
	}
	
	@Override
	protected void onDraw(final Canvas canvas)
	{
		// set background to be transparent:
		canvas.drawColor(Color.TRANSPARENT);
		paint.setARGB(0, 0, 0, 0);
		canvas.drawPaint(paint);
		// The arrow is drawn with this paint, so its alpha must be back at 255 before drawBitmap
		// or the arrow would not show.
		paint.setARGB(255, 0, 0, 0);
		
		// determine the pivot point:
		final int pivotPointX;
		final int pivotPointY;
		// The scaled bitmap exists only after onSizeChanged has seen a non-zero size, and this
		// method assumes it does.
		if(indicatorPivotPointSet)
		{
			pivotPointX = (int) (bmpDirectionArrowScaled.getWidth() * indicatorPivotPointX);
			// Y fractions count up from the bottom. A 200 pixel high arrow with pivot Y 0.25
			// pivots 150 pixels from its top.
			pivotPointY = (int) (bmpDirectionArrowScaled.getHeight() * (1 - indicatorPivotPointY));
		}
		else
		{
			pivotPointX = bmpDirectionArrowScaled.getWidth() / 2;
			// The default pivot is the centre of the square at the arrow's bottom, so a 60x200
			// arrow pivots at (30, 170).
			pivotPointY = bmpDirectionArrowScaled.getHeight() - pivotPointX;
		}
		// Rotation uses whole degrees.
		matrix.setRotate((int) getAngle(), pivotPointX, pivotPointY);
		
		// determine the translation:
		final int translateX;
		final int translateY;
		if(canvasPivotPointSet)
		{
			translateX = (int) (getWidth() * canvasPivotPointX) - pivotPointX;
			translateY = (int) (getHeight() * (1 - canvasPivotPointY)) - pivotPointY;
		}
		else
		{
			translateX = getWidth() / 2 - pivotPointX;
			// Without a canvas pivot the arrow is centred horizontally with its top at the view's
			// top. Since it is scaled to the view height, it fills that height.
			translateY = 0;
		}
		
		// translate and draw:
		canvas.translate(translateX, translateY);
		canvas.drawBitmap(bmpDirectionArrowScaled, matrix, paint);
		// Undo the translation so later drawing on this canvas is unaffected.
		canvas.translate(-translateX, -translateY);
		
		// update for next draw:
		updateAngleBuffer();
		// Requests the next frame at once, so the buffer takes one sample per frame and the arrow
		// keeps easing toward the set angle.
		invalidate();
	}
	
	/**
	 * @return The buffered angle if a buffer exists, otherwise the last set angle.
	 */
	protected double getAngle()
	{
		// The buffer is null until the first onDraw, so that first frame uses the raw angle.
		if(angleBuffer == null)
		{
			return directionArrowAngle;
		}
		else
		{
			return bufferedAngle;
		}
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		// Zero sizes are skipped because a bitmap cannot be scaled to zero width or height. The
		// previous scaled arrow stays in use.
		if((w != 0) && (h != 0))
		{
			Logger.logDebug(TAG, Log.DEBUG, "Resizing DirectionView from " + oldw + "x" + oldh + " to " + w + "x" + h);
			// Scale to the view height, keeping the aspect ratio. The width is made even so width
			// / 2 is an exact centre: a 51x100 arrow at h 300 becomes 154x300.
			final float scale = (float) h / bmpDirectionArrow.getHeight();
			final int newWidth = toEven((int) (bmpDirectionArrow.getWidth() * scale));
			bmpDirectionArrowScaled = Bitmap.createScaledBitmap(bmpDirectionArrow, newWidth, h, true);
			Logger.logDebug(TAG,
					Log.DEBUG,
					"New bitmap size: " + bmpDirectionArrowScaled.getWidth() + "x" + bmpDirectionArrowScaled.getHeight());
		}
		else
		{
			Logger.logDebug(TAG, Log.DEBUG, "Skipping resize of layout element, received 0 width or 0 height.");
		}
	}
	
	/**
	 * Buffering the angle to prevent jumping of the arrow in case of noisy sensory data.
	 */
	protected void updateAngleBuffer()
	{
		final double newAngle = directionArrowAngle + 90;
		// The buffer is refilled with the new value when the shifted new angle and the shifted
		// smoothed angle differ in sign, so the average never mixes values from both sides of -90
		// degrees. A sign of 0 also counts as a change.
		if((angleBuffer == null) || (Math.signum(bufferedAngle + 90) != Math.signum(newAngle)))
		{
			angleBuffer = new double[angleBufferSize];
			for(int i = 0; i < angleBufferSize; ++i)
			{
				angleBuffer[i] = newAngle;
			}
			angleBufferIndex = 0;
			bufferedAngle = newAngle - 90;
		}
		else
		{
			// Overwrites the oldest sample, and the index wraps to 0 after the last slot.
			angleBuffer[angleBufferIndex++] = newAngle;
			if(angleBufferIndex == angleBufferSize)
			{
				angleBufferIndex = 0;
			}
			
			double total = 0;
			for(int i = 0; i < angleBufferSize; ++i)
			{
				total += angleBuffer[i];
			}
			// With 5 slots at 100 (raw 10) and a new raw 20, the result is (4 * 100 + 110) / 5 =
			// 102, so the arrow shows 12 degrees.
			bufferedAngle = (total / angleBufferSize) - 90;
		}
	}
	
	/**
	 * Rounds an odd number up to the next even number; even numbers are returned unchanged.
	 */
	protected int toEven(final int odd)
	{
		// A negative odd value also moves up, so -3 becomes -2.
		if((odd % 2) != 0)
		{
			return odd + 1;
		}
		else
		{
			return odd;
		}
	}

}
