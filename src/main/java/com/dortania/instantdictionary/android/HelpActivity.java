package com.dortania.instantdictionary.android;

import android.app.ActionBar;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortania.instantdictionary.android.view.ControllerVideoView;

/**
 * Simple activity used to display a video (step-by-step help)
 */
public class HelpActivity extends Activity {
	// Video view with playback controls
	private ControllerVideoView mVideoView;
	// Admob adview
	private AdView adView;
	// Media player used to play back videos
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ActionBar acb = getActionBar();
		acb.setDisplayHomeAsUpEnabled(true);
		mVideoView = (ControllerVideoView) findViewById(R.id.video);
		adView = (AdView) findViewById(R.id.adview);
		// Screen width minus horizontal margins
		int padding = getResources().getDimensionPixelSize(
				R.dimen.activity_horizontal_margin);
		// For example, a 1080 px screen with a 48 px margin gives 1080 - 96 = 984 px.
		int width = getResources().getDisplayMetrics().widthPixels - padding
				* 2;
		// Video height at a 4:3 ratio
		int height = width * 3 / 4;
		// This activity creates the player, and the view gets its onPause, onResume and onDestroy
		// calls from the matching methods below.
		mPlayer = new MediaPlayer();
		mPlayer.setScreenOnWhilePlaying(true);
		// Provide player to video view
		mVideoView.setPlayer(mPlayer);
		// Provide video view listener to prepare playback
		mVideoView.setOnReadyListener(new ControllerVideoView.OnReadyListener() {
			@Override
			public void onReady() {
				// Load video and prepare it
				mVideoView.prepareVideo(
						Uri.parse("android.resource://" + getPackageName()
								+ "/" + R.raw.help_video), false);
			}
		});
		// Set the video view size
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mVideoView
				.getLayoutParams();
		// Changed in place before the first layout pass, so no setLayoutParams call follows.
		lp.height = height;
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
		// Start loading the ad
		adView.loadAd(adRequestBuilder.build());
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
		mVideoView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.onResume();
	}
}
