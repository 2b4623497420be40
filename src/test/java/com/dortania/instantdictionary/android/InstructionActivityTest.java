/*
 * Robolectric tests that open each instruction screen. They check that the screen raises the
 * instruction-shown flag in the shared preferences while open and clears it once destroyed, and
 * that tapping a given step opens its page through a VIEW intent.
 */
package com.dortania.instantdictionary.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

	/** Taps the given step, checks the URL it opens and the flag while the screen is open, then closes it. */
	private void checkSteps(Class<? extends Activity> screen, int steps, int step, String url) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		Activity activity = controller.get();
		assertTrue(prefs.getBoolean(Constants.PREF_INSTRUCTION_SHOWED, false));
		// The first child of the content frame is the step list, which has one more child than
		// there are steps.
		ViewGroup stepList = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(steps + 1, stepList.getChildCount());
		// Steps are numbered from 1, so step 3 is child index 2.
		stepList.getChildAt(step - 1).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
		// Running pause, stop and destroy in order lets the screen's teardown remove the flag
		// entirely rather than set it to false.
		controller.pause().stop().destroy();
		assertFalse(prefs.contains(Constants.PREF_INSTRUCTION_SHOWED));
	}

	@Test
	public void bingStepsOpenTheirPages() {
		checkSteps(BingInstructionActivity.class, 4, 3, "https://datamarket.azure.com/developer/applications/register");
	}

	@Test
	public void yandexStepsOpenTheirPages() {
		checkSteps(YandexApiKeyInstructionActivity.class, 3, 2, "http://api.yandex.com/key/form.xml?service=trnsl");
	}
}
