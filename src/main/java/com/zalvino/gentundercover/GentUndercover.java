package com.zalvino.gentundercover;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for the classes that have none of their own.
 */
public class GentUndercover extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		GentUndercover.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
