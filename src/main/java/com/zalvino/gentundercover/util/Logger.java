/*
 * Sends debug and error messages to logcat, optional toast popups, append-only text files on
 * external storage and, for errors, Flurry reports. logError writes its message without a stack
 * trace to the exception log file, then adds the stack trace only for the Flurry report. Toasts
 * need the context to be an Activity; any other context fails the cast, which is caught and only
 * noted in logcat.
 */
package com.zalvino.gentundercover.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

public class Logger
{
	// debug messages with a level up to this value are logged
	private static final int DEBUG_LEVEL = 1000;

	public static void logError(Context context, final String tag, final String errorMessage, Throwable e)
	{
		String logMessage = "ERROR: ";
		if(e != null)
		{
			// With an exception the message becomes "ERROR: <errorMessage> : <exception message>";
			// without one it is "ERROR: <errorMessage>".
			logMessage += errorMessage + " : " + e.getMessage();
			
			Log.e(tag, logMessage, e);
		}
		else
		{
			logMessage += errorMessage;
			Log.e(tag, logMessage);
		}
		
		appendErrorLog(tag,logMessage);

		if (context != null)
		{
			// The Activity cast fails for a context such as the application context; that failure
			// is caught below and the toast is skipped.
			try
			{
				// Show a popup notifying user
				final Activity activity = (Activity) context;
				// runOnUiThread lets a caller on any thread show the toast on the UI thread.
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
			}
			catch (Exception e2)
			{
				Log.d(tag, "Not able to show toast message");
			}
		}
		
		// The stack trace is added after the file write and toast, so it reaches only the Flurry
		// report.
		if(e != null)
		{
			if(e.getStackTrace() != null)
			{
				logMessage += " STACKTRACE:" + getStackTrace(e);
			}
		}

		FlurryAgent.onError("ERROR", logMessage, tag);
	}

	public static void logError(Context context, String tag, String errorMessage)
	{
		logError(context, tag, errorMessage, null);
	}

	public static void logDebug(Context context, final String tag, int debugLevel, final String debugMessage, boolean showToastMessage)
	{
		// Messages with a level above DEBUG_LEVEL (1000) are dropped; the levels 1 and 3 used in
		// these files all pass.
		if (debugLevel <= DEBUG_LEVEL)
		{
			Log.d(tag, debugMessage);

			if (showToastMessage && context != null)
			{
				try
				{
					// Show a popup notifying user
					final Activity activity = (Activity) context;
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(activity, debugMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
				catch (Exception e)
				{
					Log.d(tag, "Not able to show toast message");
				}
			}

		}
	}

	public static void logDebug(Context context, String tag, int debugLevel, String debugMessage)
	{
		logDebug(context, tag, debugLevel, debugMessage, false);
	}

	public static void logDebug(String tag, int debugLevel, String debugMessage)
	{
		logDebug(null, tag, debugLevel, debugMessage);
	}
	
	public static void appendLog(String tag, String text)
	{
		// The FULL date and time format of the device locale prefixes every line.
		String currentDateTimeString = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date());
		String logMessage = currentDateTimeString + " - " + tag + " - " + text;

		// The file sits at the root of external storage, so writing depends on that storage being
		// available and writable.
		File logFile = new File(Environment.getExternalStorageDirectory() + "/expeditionExplosiveLog.log");
		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			}
			catch (IOException e)
			{
				
			}
		}
		try
		{
			// Append mode keeps earlier entries; IO errors are ignored, so logging never throws to
			// the caller.
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(logMessage);
			buf.newLine();
			buf.close();
		}
		catch (IOException e)
		{
		}
	}
	
	public static void appendErrorLog(String tag, String text)
	{
		String currentDateTimeString = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date());
		String logMessage = currentDateTimeString + " - " + tag + " - " + text;

		// Error entries go to a separate file from the one appendLog writes.
		File logFile = new File(Environment.getExternalStorageDirectory() + "/expeditionExplosiveExceptionLog.log");
		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			}
			catch (IOException e)
			{
			}
		}
		try
		{
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));

			buf.append(logMessage);
			buf.newLine();
			buf.close();
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Renders printStackTrace output into a String so it can be sent in a report.
	 */
	public static String getStackTrace(Throwable aThrowable) {
	    final Writer result = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(result);
	    aThrowable.printStackTrace(printWriter);
	    return result.toString();
	  }
	
	
}
