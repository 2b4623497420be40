/*
 * Robolectric tests for MainActivity's settings screen. Each test seeds the shared preferences,
 * starts the activity and works its controls through helpers that tap a setting row, choose a list
 * item or type into an input dialog. It then checks the stored values, the summaries shown and
 * which panels, services or screens start. Rows are found through their summary views. The main
 * looper is drained after each dialog action, so queued handlers run before the checks.
 */
package com.dortania.instantdictionary.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortania.instantdictionary.android.service.ClipboardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private SharedPreferences prefs;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Opens the same preferences file the activity reads, so seeded values reach it on the
		// next start.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
	}

	private MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String summary(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the setting row that holds the summary view. */
	private AlertDialog tapRow(int summaryId) {
		((View) activity.findViewById(summaryId).getParent()).performClick();
		// Returns the newest alert, so it only fits rows whose tap opens a dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(int summaryId, int item) {
		// Clicks a list entry by index, for example 2 in the service list, then idles so the
		// choice is saved and shown before the checks run.
		shadowOf(tapRow(summaryId)).clickOnItem(item);
		idle();
	}

	/**
	 * Types into the dialog's custom view, whose first child is the input field, then presses the
	 * given button. In the tests below, positive saves and negative opens the matching instruction
	 * screen.
	 */
	private AlertDialog enter(int summaryId, String text, int button) {
		AlertDialog dialog = tapRow(summaryId);
		((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextStarted() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Component intents yield the class name and data intents such as market links yield their
		// URI, so a single string covers both kinds.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void startsWithTheStoredEnabledState() {
		// With nothing stored, the service settings stay hidden.
		start();
		assertEquals(View.GONE, visibility(R.id.service_setting_container));

		prefs.edit().putBoolean(Constants.PREF_ENABLED, true).commit();
		start();
		assertEquals(View.VISIBLE, visibility(R.id.service_setting_container));
		assertEquals(View.VISIBLE, visibility(R.id.free_service_setting_container));
		// Starting with the flag already on only restores the panels and does not start
		// ClipboardService.
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void checkboxStartsAndStopsTheServiceAndStopBroadcastUnchecksIt() {
		start();
		CheckBox enable = (CheckBox) activity.findViewById(R.id.chx_enable);
		enable.performClick();
		assertEquals(ClipboardService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, visibility(R.id.service_setting_container));
		assertEquals(View.VISIBLE, visibility(R.id.help_text));
		assertEquals(View.VISIBLE, visibility(R.id.free_service_setting_container));
		enable.performClick();
		assertEquals(ClipboardService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.GONE, visibility(R.id.service_setting_container));
		assertEquals(View.GONE, visibility(R.id.help_text));

		enable.performClick();
		// The stop-service broadcast, delivered on idle, unchecks the box and hides the settings
		// again.
		activity.sendBroadcast(new Intent("com.dortania.instantdictionary.android.STOP_SERVICE"));
		idle();
		assertFalse(enable.isChecked());
		assertEquals(View.GONE, visibility(R.id.service_setting_container));
	}

	@Test
	public void serviceChoiceShowsOnlyItsPanel() {
		prefs.edit().putBoolean(Constants.PREF_ENABLED, true).commit();
		start();
		String[] names = activity.getResources().getStringArray(R.array.services_array);
		// Item 2 stores the id bing and shows its name. Item 0 stores free but shows the empty
		// summary. In each case only the chosen service's panel is visible.
		choose(R.id.txt_service_summary, 2);
		assertEquals("bing", prefs.getString(Constants.PREF_SELECTED_SERVICE, null));
		assertEquals(names[2], summary(R.id.txt_service_summary));
		assertEquals(View.VISIBLE, visibility(R.id.bing_service_setting_container));
		assertEquals(View.GONE, visibility(R.id.free_service_setting_container));
		assertEquals(View.GONE, visibility(R.id.yandex_service_setting_container));

		choose(R.id.txt_service_summary, 0);
		assertEquals("free", prefs.getString(Constants.PREF_SELECTED_SERVICE, null));
		assertEquals(activity.getString(R.string.setting_service_empty_summary), summary(R.id.txt_service_summary));
		assertEquals(View.VISIBLE, visibility(R.id.free_service_setting_container));
		assertEquals(View.GONE, visibility(R.id.bing_service_setting_container));
	}

	@Test
	public void freeServiceLanguageAndEmail() {
		prefs.edit().putBoolean(Constants.PREF_ENABLED, true).commit();
		start();
		// Item 1 of the target languages stores the code de and shows its name.
		choose(R.id.txt_free_service_to_lang_summary, 1);
		assertEquals("de", prefs.getString(Constants.PREF_MYMEMORY_TO, null));
		assertEquals("German", summary(R.id.txt_free_service_to_lang_summary));

		// An invalid address shows a toast and stores nothing. A valid one closes the dialog and
		// is saved. An empty entry removes the stored value and restores the empty summary.
		enter(R.id.txt_free_service_email_summary, "not-an-email", AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.msg_w_invalid_email), ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getString(Constants.PREF_MYMEMORY_EMAIL, null));
		assertEquals(activity.getString(R.string.setting_free_service_email_empty_summary), summary(R.id.txt_free_service_email_summary));

		AlertDialog dialog = enter(R.id.txt_free_service_email_summary, "me@mail.example", AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals("me@mail.example", prefs.getString(Constants.PREF_MYMEMORY_EMAIL, null));
		assertEquals("me@mail.example", summary(R.id.txt_free_service_email_summary));

		enter(R.id.txt_free_service_email_summary, "", AlertDialog.BUTTON_POSITIVE);
		assertNull(prefs.getString(Constants.PREF_MYMEMORY_EMAIL, null));
		assertEquals(activity.getString(R.string.setting_free_service_email_empty_summary), summary(R.id.txt_free_service_email_summary));
	}

	@Test
	public void yandexKeyAndLanguages() {
		prefs.edit().putBoolean(Constants.PREF_ENABLED, true).putString(Constants.PREF_SELECTED_SERVICE, "yandex").commit();
		start();
		// With no source language chosen, tapping the target row shows a warning instead of the
		// list.
		AlertDialog dialog = tapRow(R.id.txt_yandex_service_to_lang_summary);
		assertEquals(activity.getString(R.string.msg_w_src_lang_missing), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();

		enter(R.id.txt_yandex_service_api_summary, "trnsl.1.1.key", AlertDialog.BUTTON_POSITIVE);
		assertEquals("trnsl.1.1.key", prefs.getString(Constants.PREF_YANDEX_TRANSLATE_API_KEY, null));
		assertEquals("trnsl.1.1.key", summary(R.id.txt_yandex_service_api_summary));
		enter(R.id.txt_yandex_service_api_summary, "", AlertDialog.BUTTON_POSITIVE);
		assertNull(prefs.getString(Constants.PREF_YANDEX_TRANSLATE_API_KEY, null));
		assertEquals(activity.getString(R.string.setting_yandex_service_api_key_empty_summary), summary(R.id.txt_yandex_service_api_summary));
		// The negative button of the key dialog opens the key instruction screen instead of
		// saving.
		enter(R.id.txt_yandex_service_api_summary, "", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(YandexApiKeyInstructionActivity.class.getName(), nextStarted());

		choose(R.id.txt_yandex_service_from_lang_summary, 0);
		choose(R.id.txt_yandex_service_to_lang_summary, 1);
		assertEquals("en", prefs.getString(Constants.PREF_YANDEX_FROM, null));
		assertEquals("de", prefs.getString(Constants.PREF_YANDEX_TO, null));
		// Restarting reads the stored codes back into language names.
		start();
		assertEquals("English", summary(R.id.txt_yandex_service_from_lang_summary));
		assertEquals("German", summary(R.id.txt_yandex_service_to_lang_summary));

		// Changing the source to German, which is the stored target, removes the target and shows
		// its empty summary.
		choose(R.id.txt_yandex_service_from_lang_summary, 2);
		assertEquals("German", summary(R.id.txt_yandex_service_from_lang_summary));
		assertNull(prefs.getString(Constants.PREF_YANDEX_TO, null));
		assertEquals(activity.getString(R.string.setting_des_lang_empty_summary), summary(R.id.txt_yandex_service_to_lang_summary));
	}

	@Test
	public void bingCredentialsAndLanguages() {
		prefs.edit().putBoolean(Constants.PREF_ENABLED, true).putString(Constants.PREF_SELECTED_SERVICE, "bing").commit();
		start();
		// Opening an input dialog sets the input-dialog flag, and cancelling it removes the flag
		// again. While the flag is set, copied text is not translated, as ClipboardServiceTest
		// checks.
		AlertDialog dialog = tapRow(R.id.txt_bing_service_client_id_summary);
		assertTrue(prefs.getBoolean(Constants.PREF_INPUT_DIALOG_SHOWED, false));
		dialog.cancel();
		idle();
		assertFalse(prefs.contains(Constants.PREF_INPUT_DIALOG_SHOWED));

		enter(R.id.txt_bing_service_client_id_summary, "my-app", AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs.contains(Constants.PREF_INPUT_DIALOG_SHOWED));
		enter(R.id.txt_bing_service_client_secret_summary, "s3cret", AlertDialog.BUTTON_POSITIVE);
		choose(R.id.txt_bing_service_from_lang_summary, 0);
		choose(R.id.txt_bing_service_to_lang_summary, 3);
		// The negative button of the secret dialog opens BingInstructionActivity.
		enter(R.id.txt_bing_service_client_secret_summary, "s3cret", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(BingInstructionActivity.class.getName(), nextStarted());

		// After a restart all four values appear in their summaries; item 3 of the target list is
		// Spanish.
		start();
		assertEquals("my-app", summary(R.id.txt_bing_service_client_id_summary));
		assertEquals("s3cret", summary(R.id.txt_bing_service_client_secret_summary));
		assertEquals("English", summary(R.id.txt_bing_service_from_lang_summary));
		assertEquals("Spanish", summary(R.id.txt_bing_service_to_lang_summary));
		// Saving an empty id removes the stored value.
		enter(R.id.txt_bing_service_client_id_summary, "", AlertDialog.BUTTON_POSITIVE);
		assertNull(prefs.getString(Constants.PREF_BING_CLIENT_ID, null));
		assertEquals(activity.getString(R.string.setting_bing_service_client_id_empty_summary), summary(R.id.txt_bing_service_client_id_summary));
	}

	@Test
	public void menuOpensHelpMarketAndMail() {
		start();
		// Each menu item starts one activity, checked in order: the help screen, the market page,
		// the market search, then a chooser wrapping a send-mail intent.
		shadowOf(activity).clickMenuItem(R.id.action_help);
		assertEquals(HelpActivity.class.getName(), nextStarted());
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		assertEquals("market://details?id=com.dortania.instantdictionary.android", nextStarted());
		shadowOf(activity).clickMenuItem(R.id.action_more_app);
		assertTrue(nextStarted().startsWith("market://search?q="));
		shadowOf(activity).clickMenuItem(R.id.action_contact);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
