/*
 * Keeps its count and opt-out flag in the "apprater" preferences. app_launched updates them on
 * each call, and only the rate and never buttons of showRateDialog stop it for good.
 */
package com.zalvino.gentundercover.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of the ended game's map and, from LAUNCHES_UNTIL_PROMPT on, asks the
 * player to rate the app: rate opens the store page, later asks again next time, never stops
 * asking.
 */
public class AppRater {

	protected static final int LAUNCHES_UNTIL_PROMPT = 3;

	public static void app_launched(Context context) {

		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		// Once rate or never was pressed, nothing is counted or shown again.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		// For example, the first call stores 1, the second 2, and the third 3 and shows the
		// dialog; after Later, the fourth call stores 4 and shows it again.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launchCount).commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(context, prefs);
		}
	}

	protected static void showRateDialog(final Context context, final SharedPreferences prefs) {

		new AlertDialog.Builder(context)
			.setTitle("Beoordeel Gent Undercover")
			.setMessage("Vond je Gent Undercover leuk? Neem dan even de tijd om het spel te beoordelen. Bedankt!")
			.setPositiveButton("Beoordeel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
					// The flag is committed before leaving for the store page, so the dialog stays
					// off whatever happens there.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Later", null)
			.setNegativeButton("Nooit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
