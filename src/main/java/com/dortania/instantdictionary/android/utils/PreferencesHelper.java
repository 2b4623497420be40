/*
 * Static wrappers that pass a SharedPreferences instance, key and default straight to its getters.
 * For each write they open a fresh editor and commit it before returning, so a read that follows
 * sees the new value.
 */
package com.dortania.instantdictionary.android.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes single values of the app's shared preferences. Every write is saved at once.
 */
public class PreferencesHelper {

	public static String getStringPreference(SharedPreferences prefs, String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static void setStringPreference(SharedPreferences prefs, String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static boolean getBooleanPreference(SharedPreferences prefs, String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public static void setBooleanPreference(SharedPreferences prefs, String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Removing a key, unlike storing an empty value, makes later reads return whatever default the
	 * caller passes.
	 */
	public static void removePreference(SharedPreferences prefs, String key) {
		prefs.edit().remove(key).commit();
	}
}
