/*
 * Stand-in for Google Mobile Ads' AdView: the ad SDK is not available here and an ad service is
 * not rebuilt. It is a plain view that loads no ad, so it stays as the layout declares it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Loads nothing: no ad is served, so the listener's onAdLoaded is never called.
	 */
	public void loadAd(AdRequest request) {
	}
}
