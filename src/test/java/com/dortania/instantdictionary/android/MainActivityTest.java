package com.dortania.instantdictionary.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithTheStoredEnabledState() {
		MainActivity hidden = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, hidden.findViewById(R.id.service_setting_container).getVisibility());

		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE)
				.edit().putBoolean(Constants.PREF_ENABLED, true).commit();
		MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, shown.findViewById(R.id.service_setting_container).getVisibility());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.free_service_setting_container).getVisibility());
	}
}
