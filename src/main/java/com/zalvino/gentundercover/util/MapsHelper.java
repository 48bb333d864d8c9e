/*
 * Copies a bundled .mbtiles map from the APK assets into an app-private directory and returns the
 * copy's absolute path, replacing any earlier copy on each call. It depends on
 * GentUndercover.getAppContext() being available; copy failures are logged as errors and then
 * rethrown.
 */
package com.zalvino.gentundercover.util;

import android.content.Context;

import com.zalvino.gentundercover.GentUndercover;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapsHelper
{
	private static String TAG = MapsHelper.class.getSimpleName();

	public static String copyMaps(String mapFileName, String outputFolder) throws Exception 
	{
		// getDir names an app-private directory, which Android creates when needed; the exists
		// check below guards the same case.
		File yourAppsDirectory = new File(GentUndercover.getAppContext().getDir(outputFolder, Context.MODE_PRIVATE).toString());
		if (!yourAppsDirectory.exists())
		{
			Logger.logDebug(GentUndercover.getAppContext(), TAG, 1, "creating directory");
			yourAppsDirectory.mkdirs();
		}
		
		File yourPrivateFile = new File(yourAppsDirectory, mapFileName + ".mbtiles");
		// A failed delete is only logged; the copy then still writes over the existing file, since
		// FileOutputStream truncates it.
		if(yourPrivateFile.exists())
		{
			//delete the old map file, the most recent map is always copied again
			boolean deleted = yourPrivateFile.delete();
			if(!deleted)
			{
				Logger.logDebug(GentUndercover.getAppContext(), TAG, 1, "unable to delete old map file");
			}
		}
		
		//copy the contents from the apk file to the internal storage in a file
		byte[] buffer = new byte[1024];
		int c;
		try 
		{
			yourPrivateFile.createNewFile();
			Logger.logDebug(GentUndercover.getAppContext(), TAG, 1, "Created file " + yourPrivateFile.getName());
			// The source is assets/Data/<mapFileName>.mbtiles; try-with-resources closes both
			// streams even when a read or write fails.
			try (InputStream myInput = GentUndercover.getAppContext().getAssets().open("Data/" + mapFileName + ".mbtiles");
			     FileOutputStream myOutput = new FileOutputStream(yourPrivateFile))
			{
				// read returns -1 at end of stream; only the c bytes actually read are written.
				while( (c = myInput.read(buffer)) != -1 )
				{
					myOutput.write(buffer,0,c);
				}
				myOutput.flush();
			}
		} 
		catch(IOException e) 
		{
			Logger.logError(GentUndercover.getAppContext(), TAG, "Error copying map file", e);
			throw e;
		}
		catch(Exception e) 
		{
			Logger.logError(GentUndercover.getAppContext(), TAG, "Error copying map file", e);
			throw e;
		}
		return yourPrivateFile.getAbsolutePath();
	}
	
}
