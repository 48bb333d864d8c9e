/*
 * Looks up drawable resources by file name, rotates bitmaps about their center and rounds odd
 * numbers up. The lookup methods strip an image extension, resolve the name with getIdentifier in
 * the app's package and wrap any failure in an Exception naming the resource.
 */
package com.zalvino.gentundercover.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ResourcesUtil 
{

	
	public static int getResourceIDFromImageResourceName(String imageResourceId, Context context) throws Exception 
	{
		try
		{
			// replaceFirst takes a regular expression, so the dot matches any character; for
			// "icon.png" the second call yields "icon".
			imageResourceId = imageResourceId.replaceFirst(".jpg", "");
			imageResourceId = imageResourceId.replaceFirst(".png", "");
			Resources r = context.getResources();
			// getIdentifier returns 0 instead of throwing when no drawable has that name, so
			// callers must check for 0.
			return r.getIdentifier(imageResourceId, "drawable", context.getPackageName());
		}
		catch(Exception e)
		{
			throw new Exception("Unable to find resource '" + imageResourceId + "'");
		}
	}

	public static Drawable getDrawableFromImageResourceName(String imageResourceId, Context context) throws Exception 
	{
		try
		{
			imageResourceId = imageResourceId.replaceFirst(".jpg", "");
			imageResourceId = imageResourceId.replaceFirst(".png", "");
			Resources r = context.getResources();
			int drawableId = r.getIdentifier(imageResourceId, "drawable", context.getPackageName());
			// An id of 0 makes getDrawable throw, which reaches the caller as the wrapped "Unable
			// to find resource" exception.
			return r.getDrawable(drawableId);
		}
		catch(Exception e)
		{
			throw new Exception("Unable to find resource '" + imageResourceId + "'");
		}
	}

	public static Bitmap getBitmapFromImageResourceName(String imageResourceId, Context context) throws Exception 
	{
		try
		{
			imageResourceId = imageResourceId.replaceFirst(".jpg", "");
			imageResourceId = imageResourceId.replaceFirst(".png", "");
			Resources r = context.getResources();
			int drawableId = r.getIdentifier(imageResourceId, "drawable", context.getPackageName());
			return BitmapFactory.decodeResource(context.getResources(), drawableId);
		}
		catch(Exception e)
		{
			throw new Exception("Unable to find resource '" + imageResourceId + "'");
		}
	}
	
	public static BitmapDrawable rotateDrawable(BitmapDrawable drawable, int rotation, Resources resources)
	{
		Bitmap bmp = drawable.getBitmap();
		return rotateDrawable(bmp, rotation, resources);
	}
		
	public static BitmapDrawable rotateDrawable(Bitmap bitmap, int rotation, Resources resources)
	{
		// The target keeps the source's size, so any angle that is not a multiple of 90, or 90 and
		// 270 on a non-square bitmap, clips the corners and leaves parts uncovered.
		Bitmap targetBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(targetBmp);
	
		Paint smoothingPaint = new Paint();
		smoothingPaint.setAntiAlias(true);
		smoothingPaint.setFilterBitmap(true);
		smoothingPaint.setDither(true);

		float x = bitmap.getWidth() / 2f;
		float y = bitmap.getHeight() / 2f;
		
		// rotate around the center of the bitmap
		Matrix m = new Matrix();
		// Moves the center to the origin, rotates, then moves it back; for a 100x60 bitmap the
		// pivot is (50, 30).
		m.setTranslate(-x , -y );
		m.postRotate(rotation);
		m.postTranslate( x , y );
		
		canvas.drawBitmap(bitmap, m, smoothingPaint);
		
		return new BitmapDrawable(resources, targetBmp);
	}
	
	/**
	 * Uses the remainder, so 7 gives 8, 8 stays 8, and -3 (remainder -1) gives -2.
	 */
	protected static int RoundUpIfOdd(int number)
	{
		if((number % 2) != 0)
			return number + 1;
		else
			return number;
	}
	
	
}
