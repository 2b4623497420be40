/*
 * Robolectric tests for ClipboardService. Each test starts the service against a local stub
 * translation server, copies text to the system clipboard and waits for the DialogActivity intent
 * the service starts, then checks its title and text extras. The tests cover the notification and
 * stop broadcast, each translation service, the warnings for missing or conflicting settings and
 * for no network, and the cases where a copy is ignored.
 */
package com.dortania.instantdictionary.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dortania.instantdictionary.android.Constants;
import com.dortania.instantdictionary.android.DialogActivity;
import com.dortania.instantdictionary.android.MainActivity;
import com.dortania.instantdictionary.android.R;
import com.dortania.instantdictionary.android.receiver.StopServiceReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import translationserver.StubTranslationServer;

@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {
	private Application app;
	private SharedPreferences prefs;
	private ClipboardManager clipboard;

	@Before
	public void setUp() throws Exception {
		// The stub server answers translation requests; the expected texts, such as [fr] hello,
		// show the target code in brackets before the text.
		StubTranslationServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
		clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private ServiceController<ClipboardService> startService() {
		// Creates the service and delivers one start command with no flags and start id 1.
		return Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
	}

	private void copy(String text) {
		// Each copy replaces the primary clip, which is the change the service reacts to.
		clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
	}

	/** Waits for the background request and the main looper, then returns the dialog's intent. */
	private Intent awaitDialog() throws InterruptedException {
		// Requests finish off the main thread, so the loop alternates draining the main looper
		// with 20 ms sleeps. It gives up after 500 rounds, about 10 s.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
				return started;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog shown");
	}

	private void assertDialog(Intent dialog, String title, String text) {
		assertEquals(title, dialog.getStringExtra("title"));
		assertEquals(text, dialog.getStringExtra("text"));
	}

	@Test
	public void startPostsNotificationAndStopBroadcastEndsIt() {
		ServiceController<ClipboardService> controller = startService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(prefs.getBoolean(Constants.PREF_ENABLED, false));
		// The notification is looked up by id 1001, and its tap intent must open MainActivity.
		assertNotNull(shadowOf(nm).getNotification(1001));
		Intent open = shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// The stop broadcast makes the service stop itself. Destroying it then clears the enabled
		// flag and removes the notification, and a later copy starts nothing.
		app.sendBroadcast(new Intent(StopServiceReceiver.ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ClipboardService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		assertFalse(prefs.getBoolean(Constants.PREF_ENABLED, true));
		assertNull(shadowOf(nm).getNotification(1001));
		copy("hello");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void freeServiceTranslatesTheFirstWord() throws Exception {
		prefs.edit().putString(Constants.PREF_MYMEMORY_TO, "fr").putString(Constants.PREF_MYMEMORY_EMAIL, "me@mail.example").commit();
		startService();
		// Leading spaces are skipped and only the first word is translated, so the dialog shows
		// hello in French with no title.
		copy("  hello world");
		assertDialog(awaitDialog(), null, "[fr] hello");
	}

	@Test
	public void yandexTranslatesAndReportsARefusedKey() throws Exception {
		prefs.edit().putString(Constants.PREF_SELECTED_SERVICE, "yandex").putString(Constants.PREF_YANDEX_FROM, "en")
				.putString(Constants.PREF_YANDEX_TO, "de").putString(Constants.PREF_YANDEX_TRANSLATE_API_KEY, "trnsl.1.1.abc").commit();
		startService();
		copy("good morning");
		assertDialog(awaitDialog(), null, "[de] good morning");

		// A key the stub refuses yields the error title with the service-error message.
		prefs.edit().putString(Constants.PREF_YANDEX_TRANSLATE_API_KEY, "wrong").commit();
		copy("good night");
		assertDialog(awaitDialog(), app.getString(R.string.dialog_error_title), app.getString(R.string.msg_e_service_error));
	}

	@Test
	public void bingTranslatesWithTheClientCredentials() throws Exception {
		prefs.edit().putString(Constants.PREF_SELECTED_SERVICE, "bing").putString(Constants.PREF_BING_CLIENT_ID, "my-app")
				.putString(Constants.PREF_BING_CLIENT_SECRET, "s3cret").putString(Constants.PREF_BING_FROM, "en")
				.putString(Constants.PREF_BING_TO, "es").commit();
		startService();
		copy("thank you");
		assertDialog(awaitDialog(), null, "[es] thank you");
	}

	@Test
	public void missingOrEqualSettingsShowWarnings() throws Exception {
		String warning = app.getString(R.string.dialog_warning_title);
		startService();
		// Each step adds one setting and copies new text, so the next missing requirement is
		// reported. The order is: no source language by default, then the Yandex requirement, then
		// the Bing requirement, then equal source and target.
		copy("one");
		assertDialog(awaitDialog(), warning, app.getString(R.string.msg_w_src_lang_missing));

		prefs.edit().putString(Constants.PREF_SELECTED_SERVICE, "yandex").commit();
		copy("two");
		assertDialog(awaitDialog(), warning, app.getString(R.string.msg_w_yandex_requirement));

		prefs.edit().putString(Constants.PREF_SELECTED_SERVICE, "bing").putString(Constants.PREF_BING_CLIENT_ID, "id").commit();
		copy("three");
		assertDialog(awaitDialog(), warning, app.getString(R.string.msg_w_bing_requirement));

		prefs.edit().putString(Constants.PREF_BING_CLIENT_SECRET, "secret").putString(Constants.PREF_BING_FROM, "fr")
				.putString(Constants.PREF_BING_TO, "fr").commit();
		copy("four");
		assertDialog(awaitDialog(), warning, app.getString(R.string.msg_w_same_src_des_lang));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the service only shows a toast and starts no dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		copy("five");
		assertEquals(app.getString(R.string.msg_w_internet_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void skipsRepeatsAndCopiesWhileASettingsWindowIsOpen() throws Exception {
		prefs.edit().putString(Constants.PREF_MYMEMORY_TO, "fr").commit();
		startService();
		// A second identical copy right away yields a single dialog, yet the same text copied
		// again later yields a dialog again.
		copy("same");
		copy("same");
		awaitDialog();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		copy("same");
		awaitDialog();

		// While either the input-dialog flag or the instruction flag is set, copies are ignored.
		prefs.edit().putBoolean(Constants.PREF_INPUT_DIALOG_SHOWED, true).commit();
		copy("other");
		prefs.edit().remove(Constants.PREF_INPUT_DIALOG_SHOWED).putBoolean(Constants.PREF_INSTRUCTION_SHOWED, true).commit();
		copy("another");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
