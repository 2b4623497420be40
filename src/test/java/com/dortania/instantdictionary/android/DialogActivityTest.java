/*
 * Robolectric tests that start DialogActivity with title and text extras and inspect the dialog it
 * shows. They check which title and message appear, which buttons finish the screen or open
 * another, and when the neutral rate button appears. That button depends on AppRater's stored
 * launch count and first-launch date.
 */
package com.dortania.instantdictionary.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	private DialogActivity activity;

	/**
	 * Builds the activity through its full lifecycle and keeps it in the field, so assertShows and
	 * the later checks read the newest instance.
	 */
	private AlertDialog show(String title, String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.putExtra("title", title).putExtra("text", text);
		activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void assertShows(AlertDialog dialog, int title, String text) {
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(text, ((TextView) dialog.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void showsTheTextAndItsButtonsCloseIt() {
		Context app = RuntimeEnvironment.getApplication();
		// A null title falls back to the app name, and the neutral button stays hidden because no
		// launches have been counted in this test.
		AlertDialog dialog = show(null, "[fr] bonjour");
		assertShows(dialog, R.string.app_name, "[fr] bonjour");
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// An error title with empty text is shown as the sorry title with the cannot-translate
		// message. Its negative button finishes the screen and opens MainActivity.
		dialog = show(app.getString(R.string.dialog_error_title), "");
		assertShows(dialog, R.string.dialog_sorry_title, app.getString(R.string.msg_e_cannot_translate_message));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offersRatingOnlyAfterEnoughLaunchesAndDays() {
		Context app = RuntimeEnvironment.getApplication();
		// Seven launches meet the launch count, but the first launch was only just recorded, so
		// the three-day wait keeps the button hidden.
		for (int i = 0; i < 7; i++) {
			AppRater.app_launched(app);
		}
		assertEquals(View.GONE, show(null, "a").getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		// Writes straight into AppRater's preference file under its key names. Moving the first
		// launch four days back (345600000 ms) passes the 3 * 24 * 60 * 60 * 1000 = 259200000 ms
		// wait, so needToRate turns true.
		app.getSharedPreferences("com.dortania.instantdictionary.android.APP_RATER", Context.MODE_PRIVATE).edit()
				.putLong("date_first_launch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		AlertDialog dialog = show(null, "a");
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.dortania.instantdictionary.android", rate.getDataString());
	}
}
