/*
 * An activity that adds nothing to the base Activity creation: no layout and no behavior.
 */
package com.dortania.instantdictionary.android;

import android.app.Activity;
import android.os.Bundle;

public class SelectTranslationServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
