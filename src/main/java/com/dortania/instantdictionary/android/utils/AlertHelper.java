/*
 * Builds and shows a warning dialog whose title and OK label come from string resources through
 * ResourceUtils, with the caller's text as the message. The OK listener only dismisses the dialog,
 * so closing it runs no further action.
 */
package com.dortania.instantdictionary.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dortania.instantdictionary.android.R;

public class AlertHelper {

	/**
	 * Shows a warning dialog with the message and an OK button that closes it.
	 */
	public static void showWarningMessageAlert(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle(ResourceUtils.getStringResource(context, R.string.dialog_warning_title))
				.setMessage(message)
				.setPositiveButton(ResourceUtils.getStringResource(context, R.string.dialog_button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}
}
