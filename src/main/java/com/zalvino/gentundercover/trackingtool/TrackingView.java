package com.zalvino.gentundercover.trackingtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.zalvino.gentundercover.util.Logger;

public class TrackingView extends View {
	private static final String TAG = TrackingView.class.getSimpleName();
	protected Paint paint;
	protected Bitmap bmpRadarScaled;
	protected Bitmap bmpPointScaled;
	protected Bitmap bmpRadarOrig;
	protected Bitmap bmpPointOrig;
	/**
	 * Stays off screen until calculateNewPosition runs after the bitmaps are scaled.
	 */
	protected Point pointCoord = new Point(5000, 5000); // default at a coordinate outside of the screen
	protected int currentSize = 0;
	protected float currentDistance;
	protected double currentAngle;
	
	// buffer the x/y coordinates of the location to smoothen the animation
	protected double[] bufferX;
	protected double[] bufferY;
	protected int bufferIndex;
	protected double bufferedX;
	protected double bufferedY; 
	protected int bufferSize = 5;

	public TrackingView(Context context, Bitmap bmpRadar, Bitmap bmpPoint) {
		super(context);
		if (context == null || bmpRadar == null || bmpPoint == null) {
			Logger.logError(context, TAG, "Unable to create Tracking View. Received empty arguments");
		}
		this.bmpRadarOrig = bmpRadar;
		this.bmpPointOrig = bmpPoint;
		// transparent background
		this.setBackgroundColor(0);
		// Paint methods
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.RED);
		this.paint.setStyle(Paint.Style.FILL);
	}

	public void updateDistance(float distance) {
		this.currentDistance = Math.max(0, Math.min(1, distance));

		this.calculateNewPosition();
	}

	public void updateAngle(double angle) {
		this.currentAngle = angle;
		// Shifts the angle so 0 points up on screen. Angle 0 becomes -90°, giving x = 0 and y =
		// -r, which is top centre because screen y grows downward.
		this.currentAngle -= 90;

		this.calculateNewPosition();
	}

	private void calculateNewPosition() {
		// Before the first onSizeChanged there is no scaled point bitmap. Updates are dropped and
		// are not replayed on resize.
		if (this.pointCoord == null || this.bmpPointScaled == null) {
			return;
		}

		// Distance 1 puts the point in the centre and 0 puts it at the rim, inset by half the
		// point width. For example, size 200 and point width 40 give a maximum radius of 180, and
		// distance 0.5 gives 90.
		float r = (this.currentSize - this.bmpPointScaled.getWidth() / 2) * (1 - this.currentDistance);

		this.pointCoord.x = (int) (r * Math.cos(Math.toRadians(this.currentAngle)));
		this.pointCoord.y = (int) (r * Math.sin(Math.toRadians(this.currentAngle)));
		// important add currentsize
		this.pointCoord.x += this.currentSize;
		this.pointCoord.y += this.currentSize;
	}

	@Override
	protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {
		if (wNew == 0 || hNew == 0) {
			Logger.logDebug(TAG, 3, "Skipping resize of layout element, received 0 width or 0 height.");
			return; // skip resizing
		}

		Logger.logDebug(TAG, 3, "Resizing " + TAG + " from " + wOld + "x" + hOld + " to " + wNew + "x" + hNew);

		// width and height scaling factors
		float scaleWidth = ((float) wNew / this.bmpRadarOrig.getWidth());
		float scaleHeight = ((float) hNew / this.bmpRadarOrig.getHeight());
		Logger.logDebug(TAG, 3, TAG + " Bitmaps rescale factor hor=" + scaleWidth + ", vert=" + scaleHeight);
		// resize the bitmaps for use in onDraw(). Think twice before making changes here!
		this.bmpRadarScaled = Bitmap.createScaledBitmap(this.bmpRadarOrig,
				(int) (this.bmpRadarOrig.getWidth() * scaleWidth), (int) (this.bmpRadarOrig.getHeight() * scaleHeight),
				true);
		// The point uses the same factors as the radar, so it keeps its size relative to the
		// background.
		this.bmpPointScaled = Bitmap.createScaledBitmap(this.bmpPointOrig,
				(int) (this.bmpPointOrig.getWidth() * scaleWidth),
				(int) (this.bmpPointOrig.getHeight() * scaleHeight), true);

		// set radius
		this.currentSize = (wNew / 2);
	}

	// Method where you will draw what you want
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);

		canvas.drawBitmap(this.bmpRadarScaled, 0, 0, this.paint);

		// The first frame draws the raw position, and later frames draw the smoothed one.
		if (this.bufferX == null) {
			canvas.drawBitmap(this.bmpPointScaled, this.pointCoord.x - this.bmpPointScaled.getWidth() / 2,
					this.pointCoord.y - this.bmpPointScaled.getHeight() / 2, this.paint);
		} else { // buffered painting of the red point
			canvas.drawBitmap(this.bmpPointScaled, ((float) this.bufferedX - this.bmpPointScaled.getWidth() / 2),
					((float) this.bufferedY - this.bmpPointScaled.getHeight() / 2), this.paint);
		}
		
		// set buffer
		this.updateBuffer();
		
		// Redraws continuously so the smoothed point keeps moving toward the latest position
		// between updates.
		this.invalidate(); // this will animate the view
	}
	
	// buffer the buffer array, update for red point
	protected void updateBuffer(){
		// Filling every slot with the current position makes the average start there instead of at
		// 0.
		if(this.bufferX == null){
			this.bufferX = new double[this.bufferSize];
			this.bufferY = new double[this.bufferSize];
			for(int i = 0; i < this.bufferSize; i++){
				// just fill with the same values
				this.bufferX[i] = this.pointCoord.x;
				this.bufferY[i] = this.pointCoord.y;
			}
			this.bufferIndex = 0;
			this.bufferedX = this.pointCoord.x;
			this.bufferedY = this.pointCoord.y;
			return;
		}
		// insert new values
		this.bufferX[this.bufferIndex] = this.pointCoord.x;
		this.bufferY[this.bufferIndex] = this.pointCoord.y;
		this.bufferIndex++; //increment for insertion on next spot
		if(this.bufferIndex == this.bufferSize){
			this.bufferIndex = 0;
		}
		// calculate new buffer positions
		double totalX = 0;
		double totalY = 0;
		for(int i = 0; i < this.bufferSize; i++){
			totalX += this.bufferX[i];
			totalY += this.bufferY[i];
		}
		this.bufferedX = totalX / (double) this.bufferSize;
		this.bufferedY = totalY / (double) this.bufferSize;
	}
}
