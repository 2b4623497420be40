/*
 * Stand-in for Google Mobile Ads' AdView: the ad SDK is not available here and an ad service is
 * not rebuilt. It is a plain view that loads no ad, so it stays as the layout declares it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps nothing: no ad ever loads, so there is nothing to report to the listener.
	 */
	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Releases nothing: no ad ever loads, so nothing runs.
	 */
	public void destroy() {
	}
}
