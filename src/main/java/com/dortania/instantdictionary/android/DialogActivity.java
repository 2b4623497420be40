/*
 * Shows a translation result or error message, passed in the launching intent's "text" and "title"
 * extras, as a full-width alert dialog, and finishes this activity once that dialog closes. Every
 * button dismisses the dialog, and the dismiss listener then finishes the activity. The rate
 * button is added only when AppRater.needToRate says so. The banner ad is requested only after the
 * dialog appears, and it is made visible only once an ad has loaded.
 */
package com.dortania.instantdictionary.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortania.instantdictionary.android.utils.ResourceUtils;
import com.dortania.instantdictionary.android.utils.StringUtils;

/**
 * This activity is used for displaying translate result or error message. You
 * should modify this class to fit the style you want.
 * 
 */
public class DialogActivity extends Activity {
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String text = getIntent().getStringExtra("text");
		String title = getIntent().getStringExtra("title");
		// An empty result replaces both text and title with the sorry message, even when the
		// caller supplied a title.
		if (StringUtils.isEmpty(text)) {
			text = ResourceUtils.getStringResource(this,
					R.string.msg_e_cannot_translate_message);
			title = ResourceUtils.getStringResource(this,
					R.string.dialog_sorry_title);
		}
		// This is reached only when text was present, so a result with no title, such as text
		// "hello" and title null, gets the app name as its title.
		if (StringUtils.isEmpty(title)) {
			title = ResourceUtils.getStringResource(this, R.string.app_name);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog, null);
		// Get UI components from dialog layout file
		TextView txtMessage = (TextView) view.findViewById(R.id.text);
		// Setup dialog box content and behaviors
		final AdView adView = (AdView) view.findViewById(R.id.adview);
		txtMessage.setText(text);
		// This is read once, so it alone decides whether the neutral rate button exists for this
		// dialog.
		final boolean needToRate = AppRater.needToRate(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		// Because the dialog is not cancelable, it normally closes through its buttons, and their
		// dismiss calls trigger the dismiss listener that finishes the activity.
		builder.setTitle(title)
				.setCancelable(false)
				.setPositiveButton(
						ResourceUtils.getStringResource(this,
								R.string.dialog_button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
							
						})
				.setNegativeButton(
						ResourceUtils.getStringResource(this,
								R.string.dialog_button_setting),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The dismiss above already leads to finish(), so MainActivity
								// opens in place of this activity, not on top of it.
								Intent setting = new Intent(
										DialogActivity.this, MainActivity.class);
								startActivity(setting);
							}

						});
		if (needToRate) {
			// If we need to ask user for a rating, we will show the rate button
			builder.setNeutralButton(R.string.rater_button_rate,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// This opens the store listing for this app's own package name.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ getPackageName())));
						}

					});
		}
		final AlertDialog alert = builder.create();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				DialogActivity.this.finish();
			}

		});
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				DialogActivity.this.finish();
			}

		});
		// Loading the ad waits until the dialog is shown, since the ad view lives inside the
		// dialog's inflated layout.
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {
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
		});
		// Width and height are applied after show(), so the dialog spans the screen width and fits
		// its height to the content. The transparent background lets the layout's own styling show
		// through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		alert.show();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alert.getWindow().setAttributes(lp);
		alert.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The exit animation is set before super.onPause() so that it takes effect as this activity
	 * closes.
	 */
	@Override
	protected void onPause() {
		// Activity will be closed with a zoom out animation
		overridePendingTransition(R.anim.hold,
				R.anim.activity_animation_zoom_out);
		super.onPause();
	}
}
