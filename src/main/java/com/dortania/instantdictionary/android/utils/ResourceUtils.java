package com.dortania.instantdictionary.android.utils;

import android.content.Context;

public class ResourceUtils {

	/**
	 * Returns the string resource of the given id.
	 */
	public static String getStringResource(Context context, int resId) {
		return context.getString(resId);
	}
}
