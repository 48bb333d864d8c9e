/*
 * Saves a Bitmap as a JPEG in the app's private directory and returns its path, or null on
 * failure.
 */
package com.zalvino.gentundercover.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class IOUtil {

	private static final String TAG = IOUtil.class.getSimpleName();
	
	/**
	 * 
	 * @param bm
	 * @param fileName
	 * @param JPGQuality
	 * @return the path of the image saved, null if any error happened
	 */
	public static String savePicture(Context context, Bitmap bm, String fileName, int JPGQuality) {
		String path = null;
		try {
			 File appDir = context.getDir("GentUnderCover", Context.MODE_PRIVATE);
			 // Names the file IMG_<fileName>.jpg, so an existing file with the same name is
			 // overwritten.
			 File image = new File(appDir.getPath() + File.separator + "IMG_" + fileName + ".jpg");
		    
			path = image.getAbsolutePath();
		    
		    FileOutputStream outSteam = new FileOutputStream(image);
		    // Quality is clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
		    int qual = Math.max(Math.min(100, JPGQuality), 0);
		    
		    bm.compress(Bitmap.CompressFormat.JPEG, qual, outSteam);
		    outSteam.flush();
		    outSteam.close();
		    
		    Logger.logDebug(TAG, 1, "Picture saved to " + image + ", size=" + image.length() + "b");
		    
		}
		catch(Exception e) {
			Logger.logDebug(TAG, 1, "Error while trying to save bitmap - " + fileName);
			path = null;
		}
		return path;
	}
	
}
