package com.zalvino.gentundercover.c14tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * Full-size view that draws an arrow bitmap standing on the bottom edge, shifted horizontally by a
 * fraction of the view width.
 */
public class DistanceView extends View
{
	private final static String TAG = DistanceView.class.getSimpleName();
	
	protected Paint					paint						= new Paint();
	protected double				distanceArrowLocation		= 0;
	/**
	 * Both margins are fractions of the view width.
	 */
	protected double				rightMarginPercentage		= 0;
	protected double				leftMarginPercentage		= 0;
	Bitmap							bmpDistanceArrow;
	
	Bitmap							bmpDistanceArrowScaled;
	
	public DistanceView(final Context context, final Bitmap distanceArrow, final Bitmap background)
	{
		super(context);
		bmpDistanceArrow = distanceArrow;
		setBackgroundColor(getResources().getColor(R.color.transparent_color));
		// The background bitmap is optional here.
		if(background != null)
		{
			setBackgroundDrawable(new BitmapDrawable(background));
		}
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL);
	}
	
	/**
	 * Margins
	 * 
	 * @param leftMargin
	 *            The distance from the left at which location 0 should be indicated. Expressed in the fraction of
	 *            width occupied by this margin.
	 * @param rightMargin
	 *            The distance from the right at which location 1 should be indicated. Expressed in the fraction of
	 *            width occupied by this margin.
	 */
	public void setMargin(final double leftMargin, final double rightMargin)
	{
		leftMarginPercentage = leftMargin;
		rightMarginPercentage = rightMargin;
	}
	
	/**
	 * Sets the location of the Distance indicator on this canvas. Expressed as a fraction of the full distance that the
	 * indicator can move, which is linear inbetween the margins, so total width less the margins. A value of 0 means
	 * the result should be aligned on the left side, a value of 1 means the result should be aligned on the right side.
	 */
	public void setDistanceArrowLocation(final double arrowLocation)
	{
		// Margins are applied when the location is set, so setMargin must come first. Later margin
		// changes leave the stored value as is. Margins 0.1 and 0.2 with location 0.5 give 0.1 +
		// 0.7 * 0.5 = 0.45.
		distanceArrowLocation = leftMarginPercentage + ((1 - leftMarginPercentage - rightMarginPercentage) * arrowLocation);
	}
	
	@Override
	protected void onDraw(final Canvas canvas)
	{
		// Nothing is drawn until onSizeChanged has built the scaled arrow.
		if(bmpDistanceArrowScaled != null)
		{
			canvas.drawColor(Color.TRANSPARENT);
			paint.setARGB(0, 0, 0, 0);
			canvas.drawPaint(paint);
			paint.setARGB(255, 0, 0, 0);
			
			// determine the translation:
			final int distanceArrowLocationBmp = (int) (distanceArrowLocation * (getWidth() - bmpDistanceArrowScaled.getWidth()));
			
			// translate and draw:
			canvas.translate(distanceArrowLocationBmp, getHeight());
			// The origin sits at the bottom-left, so drawing at minus the arrow height puts the
			// arrow's bottom on the view's bottom edge.
			canvas.drawBitmap(bmpDistanceArrowScaled, 0, -bmpDistanceArrowScaled.getHeight(), paint);
			canvas.translate(-distanceArrowLocationBmp, -getHeight());
		}
		else
		{
			Logger.logDebug(TAG, Log.INFO, "Skipping drawing until OnSizeChanged was called");
		}
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		// Zero sizes are skipped because a bitmap cannot be scaled to zero width or height.
		if((w != 0) && (h != 0))
		{
			Logger.logDebug(TAG, Log.DEBUG, "Resizing DistanceView from " + oldw + "x" + oldh + " to " + w + "x" + h);
			final float scale = (float) h / bmpDistanceArrow.getHeight();
			// The width is scaled by the same factor to keep the aspect ratio. Unlike the
			// direction arrow, it is not rounded to even.
			final int newWidth = (int) (bmpDistanceArrow.getWidth() * scale);
			bmpDistanceArrowScaled = Bitmap.createScaledBitmap(bmpDistanceArrow, newWidth, h, true);
			Logger.logDebug(TAG,
					Log.DEBUG,
					"New bitmap size: " + bmpDistanceArrowScaled.getWidth() + "x"
							+ bmpDistanceArrowScaled.getHeight());
		}
		else
		{
			Logger.logDebug(TAG, Log.DEBUG, "Skipping resize of layout element, received 0 width or 0 height.");
		}
	}

}
