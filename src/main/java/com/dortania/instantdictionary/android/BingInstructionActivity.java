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
 * 
 * This Activity will allow user to get MS Translate app ID and secret. You
 * should modify this class to navigate user to obtain one.
 */
public class BingInstructionActivity extends Activity {
	// Admob adview
	private AdView adView;
	// Share preferences
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bing_instruction);
		adView = (AdView) findViewById(R.id.adview);
		ActionBar acb = getActionBar();
		acb.setDisplayHomeAsUpEnabled(true);
		// Both instruction activities share this file and key, so the flag read elsewhere does not
		// tell which instruction screen set it.
		mPrefs = getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
		// Notify current activity opened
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
	 * Navigate user to signup for a Microsoft account
	 * 
	 * @param v
	 */
	public void onClickStep1(View v) {
		browserLink("https://signup.live.com/signup.aspx");
	}

	/**
	 * Navigate user to Azure market place to signup for MS Translate service
	 * 
	 * @param v
	 */
	public void onClickStep2(View v) {
		browserLink("https://datamarket.azure.com/dataset/bing/microsofttranslator");
	}

	/**
	 * Navigate user to register a MS Translate app ID
	 * 
	 * @param v
	 */
	public void onClickStep3(View v) {
		browserLink("https://datamarket.azure.com/developer/applications/register");
	}

	/**
	 * Navigate user to the list of registered MS Translate apps
	 * 
	 * @param v
	 */
	public void onClickStep4(View v) {
		browserLink("https://datamarket.azure.com/developer/applications");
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
		// Clears the flag set in onCreate, so the key exists only while this screen has not been
		// destroyed.
		super.onDestroy();
		// Notify activity closed
		PreferencesHelper.removePreference(mPrefs,
				Constants.PREF_INSTRUCTION_SHOWED);
	}
}
