/*
 * Checks text against the platform email pattern, rejecting null before matching.
 */
package com.dortania.instantdictionary.android.utils;

import android.util.Patterns;

public class ValidationUtils {

	public static boolean isEmailAddress(String value) {
		return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
	}
}
