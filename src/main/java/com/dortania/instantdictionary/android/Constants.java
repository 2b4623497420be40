package com.dortania.instantdictionary.android;

/**
 * Global constants for application
 */
public class Constants {
	// Preference APP_NAME
	public static final String APP_SHARED_PREFS = "com.dortania.instantdictionary.android.APP_SHARED_PREFS";
	// User want to use Microsoft Translate service, service code is bing
	public static final String BING_SERVICE_CODE = "bing";
	// User want to use Free services, service code is free.
	public static final String FREE_SERVICE_CODE = "free";
	// User want to use Yandex Translate service, service code is yandex
	public static final String YANDEX_SERVICE_CODE = "yandex";
	// Preference for control the application, values remember which service::
	// free, bing or yandex will be used
	public static final String PREF_SELECTED_SERVICE = "com.dortania.instantdictionary.android.PREF_SELECTED_SERVICE";
	// Preference for control the application, value remember the to language
	// we'll use with MyMemory service
	public static final String PREF_MYMEMORY_TO = "com.dortania.instantdictionary.android.PREF_USE_MYMEMORY_TO";
	// Preference for control the application, value remember the from language
	// we'll use with Microsoft Translate service
	public static final String PREF_BING_FROM = "com.dortania.instantdictionary.android.PREF_USE_BING_FROM";
	// Preference for control the application, value remember the to language
	// we'll use with Microsoft Translate service
	public static final String PREF_BING_TO = "com.dortania.instantdictionary.android.PREF_USE_BING_TO";
	// Preference for control the application, value remember the from language
	// we'll use with Yandex Translate service
	public static final String PREF_YANDEX_FROM = "com.dortania.instantdictionary.android.PREF_USE_YANDEX_FROM";
	// Preference for control the application, value remember the to language
	// we'll use with Yandex Translate service
	public static final String PREF_YANDEX_TO = "com.dortania.instantdictionary.android.PREF_USE_YANDEX_TO";
	// Preference for control the application, status variable: if this is true,
	// the app is enabled.
	public static final String PREF_ENABLED = "com.dortania.instantdictionary.android.PREF_ENABLED";
	// Preference for control the application, values remember that we've showed
	// dialog for getting MyMemory email already
	public static final String PREF_INPUT_DIALOG_SHOWED = "com.dortania.instantdictionary.android.PREF_INPUT_DIALOG_SHOWED";
	// Preference for control the application, set while an API key
	// instruction activity is open
	public static final String PREF_INSTRUCTION_SHOWED = "com.dortania.instantdictionary.android.PREF_INSTRUCTION_SHOWED";
	// Email provided to MyMemory service
	public static final String PREF_MYMEMORY_EMAIL = "com.dortania.instantdictionary.android.PREF_MYMEMORY_EMAIL";
	// API key provided to Yandex Translate service
	public static final String PREF_YANDEX_TRANSLATE_API_KEY = "com.dortania.instantdictionary.android.PREF_YANDEX_TRANSLATE_API_KEY";
	// Bing client ID stored in preferences
	public static final String PREF_BING_CLIENT_ID = "com.dortania.instantdictionary.android.PREF_BING_CLIENT_ID";
	// Bing client secret stored in preferences
	public static final String PREF_BING_CLIENT_SECRET = "com.dortania.instantdictionary.android.PREF_BING_CLIENT_SECRET";
	/**
	 * Timeout in seconds for preparing a video.
	 */
	public static final int VIDEO_PREPARE_TIMEOUT_IN_SECOND = 30;
	/**
	 * Bing Client ID, this is to which Bing will identify your application when
	 * using Microsoft translate service. You should change this to your app
	 * specific ID.
	 */
	public static final String MS_TRANSLATE_CLIENT_ID = "YOUR_MS_TRANSLATE_CLIENT_ID";
	/**
	 * Bing Client secret, this is a confidential message generated from your
	 * app. Keep this a secret and don't share!
	 */
	public static final String MS_TRANSLATE_CLIENT_SECRET = "YOUR_MS_TRANSLATE_CLIENT_SECRET";
	/**
	 * Your Yandex API key for translate service.
	 */
	public static final String YANDEX_TRANSLATE_API_KEY = "YOUR_YANDEX_TRANSLATE_API_KEY";
}
