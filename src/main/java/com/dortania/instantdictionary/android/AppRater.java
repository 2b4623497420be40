package com.dortania.instantdictionary.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's launches and keeps the date of the first one, so that the rate button is offered
 * only to a user who has used the app for a while.
 */
public class AppRater {
	private static final String PREFS_NAME = "com.dortania.instantdictionary.android.APP_RATER";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_FIRST_LAUNCH = "date_first_launch";
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * Called at each start of MainActivity.
	 */
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAUNCH_COUNT, prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1);
		if (prefs.getLong(PREF_FIRST_LAUNCH, 0) == 0) {
			editor.putLong(PREF_FIRST_LAUNCH, System.currentTimeMillis());
		}
		editor.commit();
	}

	/**
	 * True once the app was launched often enough and the first launch is old enough.
	 */
	public static boolean needToRate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(PREF_LAUNCH_COUNT, 0) >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
				>= prefs.getLong(PREF_FIRST_LAUNCH, 0) + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
	}
}
