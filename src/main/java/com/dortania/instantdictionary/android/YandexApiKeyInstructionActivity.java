package com.dortania.instantdictionary.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortania.instantdictionary.android.utils.PreferencesHelper;

/**
 * This Activity will allow user to get a Yandex Translate API key. You
 * should modify this class to navigate user to obtain one.
 */
public class YandexApiKeyInstructionActivity extends Activity {

	// Share preferences
	private SharedPreferences mPrefs;
	// Admob adview
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yandex_instruction);
		adView = (AdView) findViewById(R.id.adview);
		ActionBar acb = getActionBar();
		acb.setDisplayHomeAsUpEnabled(true);
		// Notify current activity opened
		mPrefs = getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
		// Stays true until onDestroy removes it, so it marks this screen as open.
		PreferencesHelper.setBooleanPreference(mPrefs,
				Constants.PREF_INSTRUCTION_SHOWED, true);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The view is made visible only after an ad loads, so a failed load leaves it as
				// the layout declares it.
				adView.setVisibility(View.VISIBLE);
			}
		});
		// Start loading the ad
		adView.loadAd(adRequestBuilder.build());
	}

	/**
	 * Navigate user to signup for a Yandex account
	 * 
	 * @param v
	 */
	public void onClickStep1(View v) {
		browserLink("https://passport.yandex.com/passport?mode=register");
	}

	/**
	 * Navigate user to get a Yandex API key
	 * 
	 * @param v
	 */
	public void onClickStep2(View v) {
		browserLink("http://api.yandex.com/key/form.xml?service=trnsl");
	}

	/**
	 * Navigate user to view all API keys registered to user
	 * 
	 * @param v
	 */
	public void onClickStep3(View v) {
		browserLink("http://api.yandex.com/key/keyslist.xml");
	}

	/**
	 * Launches the web browser on the provided url
	 */
	private void browserLink(String uriString) {
		// ACTION_VIEW hands the URL to whatever app claims it, which need not be a browser.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
		startActivity(myIntent);
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		// Removes the flag set in onCreate; the key is shared with the Bing instruction screen, so
		// closing either one clears it.
		super.onDestroy();
		// Notify activity closed
		PreferencesHelper.removePreference(mPrefs,
				Constants.PREF_INSTRUCTION_SHOWED);
	}
}
