/*
 * Stand-in for Google Mobile Ads' AdListener: the ad SDK is not available here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
