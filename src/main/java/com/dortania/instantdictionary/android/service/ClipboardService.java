/*
 * Watches the primary clipboard and, when new plain text appears, sends it to one of three online
 * translators and shows the result in a dialog activity. The translator, language pair and
 * credentials come from shared preferences. Each request runs on an AsyncTask: onPreExecute shows
 * a toast, doInBackground makes the request, and onPostExecute shows the result through
 * showDialogActivity. onStartCommand attaches the clipboard listener, registers the stop receiver
 * and posts ongoing notification 1001, and onDestroy undoes all three and clears the enabled flag.
 * mCurrentText keeps repeated clip events from translating the same text twice until a dialog
 * resets it.
 */
package com.dortania.instantdictionary.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;
import com.dortania.instantdictionary.android.Constants;
import com.dortania.instantdictionary.android.DialogActivity;
import com.dortania.instantdictionary.android.MainActivity;
import com.dortania.instantdictionary.android.R;
import com.dortania.instantdictionary.android.receiver.StopServiceReceiver;
import com.dortania.instantdictionary.android.utils.PreferencesHelper;
import com.dortania.instantdictionary.android.utils.ResourceUtils;
import com.dortania.instantdictionary.android.utils.StringUtils;
import com.dortania.instantdictionary.android.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardService extends Service {
	private ClipboardManager mManager;
	private ClipboardManager.OnPrimaryClipChangedListener mListener;
	/**
	 * Last clipboard text sent for translation. The listener compares against it so the same text
	 * is not translated twice in a row, and showDialogActivity sets it to null so the same text
	 * can be translated again after a dialog.
	 */
	private String mCurrentText;
	private SharedPreferences mPrefs;
	/**
	 * Registered in onStartCommand and unregistered in onDestroy, so it only reacts while the
	 * service is running.
	 */
	private StopServiceReceiver mReceiver = new StopServiceReceiver();
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null because the service is started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		
		mListener = new ClipboardManager.OnPrimaryClipChangedListener() {

			@Override
			public void onPrimaryClipChanged() {
				// Translation is suppressed while either preference flag is true. Both default to
				// false when unset.
				boolean dialogShowed = PreferencesHelper.getBooleanPreference(mPrefs, Constants.PREF_INPUT_DIALOG_SHOWED, false);
				boolean instructionShowed = PreferencesHelper.getBooleanPreference(mPrefs, Constants.PREF_INSTRUCTION_SHOWED, false);
				// The clip must exist and carry a plain-text MIME type, and only its first item is
				// read.
				if(mManager.hasPrimaryClip() && 
						mManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) &&
						!dialogShowed &&
						!instructionShowed
						) {
					ClipData data = mManager.getPrimaryClip();
					ClipData.Item item = data.getItemAt(0);
					if(item.getText() != null) {
						// Skips empty text and text equal to the last one sent. For example,
						// copying "cat" twice in a row translates it once, unless a dialog in
						// between reset mCurrentText.
						if(StringUtils.isNotEmpty(item.getText().toString()) && !item.getText().toString().equals(mCurrentText)) {
							mCurrentText = item.getText().toString();
							translateText(mCurrentText);
						}
					}
				} 
				
			}
		};
		// The listener reads mPrefs only when a clip changes. mPrefs is set here, and
		// onStartCommand attaches the listener only after onCreate has run.
		mPrefs = getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
	}
	
	private void translateText(String srcText) {
		// With no connection, only a toast is shown. mCurrentText keeps the new text, so copying
		// that same text again is skipped until different text is copied or a dialog resets it.
		if (Utils.checkInternetConnection(ClipboardService.this)) {
			// The free service is the default when nothing is stored. A code that matches none of
			// the three branches does nothing.
			String selectedServiceCode = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_SELECTED_SERVICE, Constants.FREE_SERVICE_CODE);
			
			/** If the selected translation service is MyMemory API */
			if(Constants.FREE_SERVICE_CODE.equals(selectedServiceCode)) {
				// The source language is fixed to English for this service, and only the target
				// language comes from preferences.
				String fromLang="en";
				String toLang = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_MYMEMORY_TO, null);
				String mmEmail = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_MYMEMORY_EMAIL, null);
				if(StringUtils.isNotEmpty(toLang)) {
					String textToTranslate = srcText;
					// Only the first non-empty space-separated word is sent. For example, " hello
					// world" splits into "", "hello" and "world", so "hello" is sent. If no token
					// is non-empty, the whole text is sent.
					String[] wordsArray = srcText.split(" ");
					for (int i=0; i<wordsArray.length; i++) {
						if(StringUtils.isNotEmpty(wordsArray[i])) {
							textToTranslate = wordsArray[i];
							break;
						}
					}
					new MyMemoryTranslateTask(textToTranslate, fromLang, toLang, mmEmail).execute();
				} else {
					// A missing target language shows a warning instead of making a request, and
					// the dialog also resets mCurrentText.
					showDialogActivity(ResourceUtils.getStringResource(this, R.string.dialog_warning_title), ResourceUtils.getStringResource(this, R.string.msg_w_src_lang_missing));
				}
			} else if (Constants.BING_SERVICE_CODE.equals(selectedServiceCode)) { /** If the selected translation service is Microsoft Bing */
				String bingClientId = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_CLIENT_ID, null);
				String bingClientSecret = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_CLIENT_SECRET, null);
				String fromLang = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_FROM, null);
				String toLang = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_TO, null);
				
				// Every one of the four values must be non-empty before a request is made.
				if(StringUtils.isEmpty(bingClientId) || StringUtils.isEmpty(bingClientSecret) || StringUtils.isEmpty(fromLang) || StringUtils.isEmpty(toLang)) {
					showDialogActivity(ResourceUtils.getStringResource(this, R.string.dialog_warning_title), ResourceUtils.getStringResource(this, R.string.msg_w_bing_requirement));
				} else {
					// A source language equal to the target is rejected before any network call.
					if(fromLang.equals(toLang)) {
						showDialogActivity(ResourceUtils.getStringResource(this, R.string.dialog_warning_title), ResourceUtils.getStringResource(this, R.string.msg_w_same_src_des_lang));
					} else {
						// The credentials are set on the Translate class itself, not on the task,
						// and must be in place before the task calls Translate.execute.
						Translate.setClientId(bingClientId);
						Translate.setClientSecret(bingClientSecret);
						new MSTranslateTask(srcText, fromLang, toLang).execute();
					}
				}
			} else if (Constants.YANDEX_SERVICE_CODE.equals(selectedServiceCode)) { /** If the selected translation service is Yandex Translate */
				String fromLang = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_YANDEX_FROM, null);
				String toLang = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_YANDEX_TO, null);
				String apiKey = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_YANDEX_TRANSLATE_API_KEY, null);
				
				// The key and both languages are required before the Yandex request is built.
				if(StringUtils.isEmpty(apiKey) || StringUtils.isEmpty(fromLang) || StringUtils.isEmpty(toLang)) {
					showDialogActivity(ResourceUtils.getStringResource(this, R.string.dialog_warning_title), ResourceUtils.getStringResource(this, R.string.msg_w_yandex_requirement));
				} else {
					if(fromLang.equals(toLang)) {
						showDialogActivity(ResourceUtils.getStringResource(this, R.string.dialog_warning_title), ResourceUtils.getStringResource(this, R.string.msg_w_same_src_des_lang));
					} else {
						new YandexTranslateTask(srcText, fromLang, toLang, apiKey).execute();
					}
				}
			}
		} else {
			Toast.makeText(this, ResourceUtils.getStringResource(this, R.string.msg_w_internet_error), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, and
	 * FLAG_ACTIVITY_CLEAR_TASK clears that task first. The title may be null, as with successful
	 * translations.
	 */
	private void showDialogActivity(String title, String text) {
		Intent alert = new Intent(this, DialogActivity.class);
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		alert.putExtra("text", text);
		alert.putExtra("title", title);
		startActivity(alert);
		// Resets the duplicate check after every dialog, whether it shows a result or a warning.
		mCurrentText = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reverses onStartCommand. The listener is removed before the manager reference is
		// dropped, because removal needs the same listener instance.
		mManager.removePrimaryClipChangedListener(mListener);
		mListener = null;
		mManager = null;
		// Marks the feature as off, matching the true written in onStartCommand.
		PreferencesHelper.setBooleanPreference(mPrefs, Constants.PREF_ENABLED, false);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id 1001 that onStartCommand posts with.
		mNotificationManager.cancel(1001);
		unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command attaches the listener, registers the receiver and posts the
		// notification.
		mManager.addPrimaryClipChangedListener(mListener);
		registerReceiver(mReceiver, new IntentFilter(StopServiceReceiver.ACTION));
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setOngoing(true);
        RemoteViews mLogoLayout = new RemoteViews(getPackageName(), R.layout.notification_view);
        // An implicit broadcast with the action that the receiver's filter above matches. The
        // close button in the custom notification layout fires it.
        Intent mStopService = new Intent(StopServiceReceiver.ACTION);
        
        PendingIntent mStopIntent = PendingIntent.getBroadcast(this, 0, mStopService, 0);
        mLogoLayout.setOnClickPendingIntent(R.id.btn_close, mStopIntent);
        
        builder.setContent(mLogoLayout);
        Intent mLaunchAppIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(mLaunchAppIntent);
        // Tapping the notification body opens MainActivity with its parent activities built into
        // the back stack.
        PendingIntent mOpenAppIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder.setContentIntent(mOpenAppIntent);
		
		// Stays true while the service runs, and onDestroy sets it back to false.
		PreferencesHelper.setBooleanPreference(mPrefs, Constants.PREF_ENABLED, true);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1001, builder.build());
		
		// Keeps the base class's restart behaviour.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Sends the full clipboard text through the Translate client, converting the stored language
	 * codes with Language.fromString.
	 */
	private class MSTranslateTask extends AsyncTask<Void, Void, String> {
		private String mSrcText;
		private Language mFromLang;
		private Language mToLang;
		public MSTranslateTask(String textToTranslate, String fromLang, String toLang) {
			mSrcText = textToTranslate;
			mFromLang = Language.fromString(fromLang);
			mToLang = Language.fromString(toLang);
		}

		@Override
		protected String doInBackground(Void... params) {
			String translatedText = null;
			try {
				translatedText = Translate.execute(mSrcText, mFromLang, mToLang);
			} catch (Exception e) {
				// An exception's message becomes the result, so a failure is shown as the dialog
				// text instead of a translation.
				translatedText = e.getMessage();
			}
			return translatedText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(ClipboardService.this, ResourceUtils.getStringResource(ClipboardService.this, R.string.msg_i_translating), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null result shows nothing and leaves mCurrentText set.
			if(StringUtils.isNotEmpty(result)) {
				showDialogActivity(null, result);
			}
		}
	}
	
	/**
	 * Calls the Yandex JSON endpoint with the API key and the full clipboard text, then reads the
	 * translation or the error message from the reply.
	 */
	private class YandexTranslateTask extends AsyncTask<Void, Void, String> {
		private String mSrcText;
		private String mFromLang;
		private String mToLang;
		private String mApiKey;
		public YandexTranslateTask(String textToTranslate, String fromLang, String toLang, String apiKey) {
			mSrcText = textToTranslate;
			mFromLang = fromLang;
			mToLang = toLang;
			mApiKey = apiKey;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(ClipboardService.this, ResourceUtils.getStringResource(ClipboardService.this, R.string.msg_i_translating), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			HttpURLConnection con = null;
			try {
				// Only the text is URL-encoded. The key and the language codes are inserted as
				// stored, and lang takes the form from-to, such as "en-ru".
				String query = URLEncoder.encode(mSrcText, "UTF-8");
				URL url = new URL("https://translate.yandex.net/api/v1.5/tr.json/translate?key=" + mApiKey + "&lang=" + mFromLang + "-" + mToLang + "&text=" + query);
				con = (HttpURLConnection) url.openConnection();
				int serverCode = con.getResponseCode();
				// Only a 200 body is returned. A 401 logs the error body, other codes log the
				// status, and both leave response null.
				if (serverCode == 200) {
		            // Success
		            InputStream responseBody = con.getInputStream();
		            response = readResponse(responseBody);
		            responseBody.close();
		        } else if( serverCode == 401) {
		        	Log.e("--TEST--", "Server auth error: " + readResponse(con.getErrorStream()));
		        } else {
		            // Server returned HTTP error code.
		        	Log.e("--TEST--", "Server returned the following error code: " + serverCode);
		        }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the connection and its streams on every path.
				if (con != null)
					con.disconnect();
			}
			// Null means a non-200 status or an I/O failure, and onPostExecute turns it into the
			// service-error dialog.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result == null) {
				showDialogActivity(ResourceUtils.getStringResource(ClipboardService.this, R.string.dialog_error_title), ResourceUtils.getStringResource(ClipboardService.this, R.string.msg_e_service_error));
			} else {
				String translatedText = null;
				String dialogTitle = null;
				try {
					Log.e("--TEST--", result);
					JSONObject json = new JSONObject(result);
					// A body code of 200 means the first element of the "text" array is the
					// translation. Any other code shows the "message" field under the error title.
					if(json.getInt("code") == 200) {
						JSONArray data = json.getJSONArray("text");
						translatedText = data.getString(0);
					} else {
						dialogTitle = ResourceUtils.getStringResource(ClipboardService.this, R.string.dialog_error_title);
						translatedText = json.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(StringUtils.isNotEmpty(translatedText)) {
					showDialogActivity(dialogTitle, translatedText);
				}
			}
			
		}
	}

	
	/**
	 * Calls the MyMemory get endpoint for a single word and shows responseData.translatedText.
	 */
	private class MyMemoryTranslateTask extends AsyncTask<Void, Void, String> {
		private String mSrcText;
		private String mFromLang;
		private String mToLang;
		private String mEmail;
		
		public MyMemoryTranslateTask(String textToTranslate, String fromLang, String toLang, String email) {
			mSrcText = textToTranslate;
			mFromLang = fromLang;
			mToLang = toLang;
			mEmail = email;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(ClipboardService.this, ResourceUtils.getStringResource(ClipboardService.this, R.string.msg_i_translating), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			HttpURLConnection con = null;
			
			try {
				
				// langpair takes the form source|target, such as "en|de", and the text is
				// URL-encoded.
				String url = "https://api.mymemory.translated.net/get?langpair=" 
						+ mFromLang + "|" 
						+ mToLang 
						+ "&q=" + URLEncoder.encode(mSrcText, "UTF-8");
				
				// The email is added as the "de" parameter only when one is stored.
				if(StringUtils.isNotEmpty(mEmail)) {
					url = url + "&de=" + URLEncoder.encode(mEmail, "UTF-8");
				}
				
				URL obj = new URL(url);

				con = (HttpURLConnection) obj.openConnection();
				int serverCode = con.getResponseCode();
				if (serverCode == 200) {
		            // Success
		            InputStream responseBody = con.getInputStream();
		            response = readResponse(responseBody);
		            responseBody.close();
		        } else if( serverCode == 401) {
		        	Log.e("--TEST--", "Server auth error: " + readResponse(con.getErrorStream()));
		        } else {
		            // Server returned HTTP error code.
		        	Log.e("--TEST--", "Server returned the following error code: " + serverCode);
		        }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the connection and its streams on every path.
				if (con != null)
					con.disconnect();
			}
			
			
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result == null) {
				showDialogActivity(ResourceUtils.getStringResource(ClipboardService.this, R.string.dialog_error_title), ResourceUtils.getStringResource(ClipboardService.this, R.string.msg_e_service_error));
			} else {
				String translatedText = null;
				try {
					Log.e("--TEST--", result);
					JSONObject jsonObject = new JSONObject(result);
					// Both keys are checked with has, so a reply without them leaves
					// translatedText null and shows no dialog.
					if(jsonObject.has("responseData")) {
						jsonObject = jsonObject.getJSONObject("responseData");
						if(jsonObject.has("translatedText")) {
							translatedText = jsonObject.getString("translatedText");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(StringUtils.isNotEmpty(translatedText)) {
					showDialogActivity(null, translatedText);
				}
			}
			
		}
	}
	
	/**
	 * Get server response as a String.
	 */
	private String readResponse(InputStream is) throws IOException {
	    // Uses the platform default charset and joins lines with no separator, so "a\nb" becomes
	    // "ab". The caller closes the stream.
	    BufferedReader r = new BufferedReader(new InputStreamReader(is));
	    StringBuilder total = new StringBuilder();
	    String line;
	    while ((line = r.readLine()) != null) {
	        total.append(line);
	    }
	    return total.toString();
	}

}
