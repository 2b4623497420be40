/*
 * Stops the clipboard-watching service when it receives a broadcast whose action equals ACTION,
 * and ignores any other action.
 */
package com.dortania.instantdictionary.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dortania.instantdictionary.android.service.ClipboardService;

public class StopServiceReceiver extends BroadcastReceiver {
	/**
	 * The service's notification close button sends this action, and the service registers this
	 * receiver for it.
	 */
	public static final String ACTION = "com.dortania.instantdictionary.android.STOP_SERVICE";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("TEST", "---" + intent.getAction());
		if(intent.getAction().equals(ACTION)) {
			Intent service = new Intent(context, ClipboardService.class);
			context.stopService(service);
			
		}
	}

}
