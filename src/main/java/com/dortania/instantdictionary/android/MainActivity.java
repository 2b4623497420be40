/*
 * Shows and edits the settings for a clipboard translation feature: a checkbox starts or stops
 * ClipboardService, and below it one of three per-service panels shows the values saved in the
 * app's private SharedPreferences. Views are looked up once in onCreate, and each summary TextView
 * is filled from mPrefs in two ways: by a handleDisplay method when its panel is shown, or by a
 * dialog listener right after a value is saved. Public handlers taking a View open single-choice
 * or text-input dialogs that write a code or text to mPrefs and then update the matching summary.
 * A receiver registered in onCreate and unregistered in onDestroy unticks the checkbox when
 * StopServiceReceiver.ACTION is broadcast.
 */
package com.dortania.instantdictionary.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dortania.instantdictionary.android.receiver.StopServiceReceiver;
import com.dortania.instantdictionary.android.service.ClipboardService;
import com.dortania.instantdictionary.android.utils.AlertHelper;
import com.dortania.instantdictionary.android.utils.PreferencesHelper;
import com.dortania.instantdictionary.android.utils.ResourceUtils;
import com.dortania.instantdictionary.android.utils.StringUtils;
import com.dortania.instantdictionary.android.utils.ValidationUtils;

/**
 * Holds the view references and the preferences handle for its whole lifetime; all of these fields
 * are set in onCreate before any handler can run.
 */
public class MainActivity extends Activity {

	/**
	 * Its change listener starts or stops ClipboardService, so setting it from code after onCreate
	 * also starts or stops the service.
	 */
	private CheckBox chxEnabled;
	/**
	 * Parent of the service picker and the three panels; shown only while the checkbox is ticked.
	 */
	private View serviceSettingContainer;
	/**
	 * Each handleDisplay method makes one of these three panels visible and sets the other two to
	 * GONE.
	 */
	private View free_service_setting_container;
	private View yandex_service_setting_container;
	private View bing_service_setting_container;
	private View helpText;

	/**
	 * Opened in onCreate; every preference read and write in this class goes through it via
	 * PreferencesHelper.
	 */
	private SharedPreferences mPrefs;
	private TextView txtServiceSummary;
	private TextView txtFreeServiceDesLangSummary;
	private TextView txtFreeServiceEmailSummary;

	private TextView txtYandexServiceApiSummary;
	private TextView txtYandexServiceSrcLangSummary;
	private TextView txtYandexServiceDesLangSummary;

	private TextView txtBingServiceClientIdSummary;
	private TextView txtBingServiceClientSecretSummary;
	private TextView txtBingServiceSrcLangSummary;
	private TextView txtBingServiceDesLangSummary;
	
	
	private AdView adView;

	/**
	 * Unticking the box fires its change listener, which calls stopService and hides the settings,
	 * so the screen follows a stop broadcast sent from outside this activity.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			chxEnabled.setChecked(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		chxEnabled = (CheckBox) findViewById(R.id.chx_enable);
		serviceSettingContainer = findViewById(R.id.service_setting_container);
		free_service_setting_container = findViewById(R.id.free_service_setting_container);
		yandex_service_setting_container = findViewById(R.id.yandex_service_setting_container);
		bing_service_setting_container = findViewById(R.id.bing_service_setting_container);
		helpText = findViewById(R.id.help_text);
		txtServiceSummary = (TextView) findViewById(R.id.txt_service_summary);
		txtFreeServiceDesLangSummary = (TextView) findViewById(R.id.txt_free_service_to_lang_summary);
		txtFreeServiceEmailSummary = (TextView) findViewById(R.id.txt_free_service_email_summary);

		txtYandexServiceApiSummary = (TextView) findViewById(R.id.txt_yandex_service_api_summary);
		txtYandexServiceSrcLangSummary = (TextView) findViewById(R.id.txt_yandex_service_from_lang_summary);
		txtYandexServiceDesLangSummary = (TextView) findViewById(R.id.txt_yandex_service_to_lang_summary);
		
		txtBingServiceClientIdSummary = (TextView) findViewById(R.id.txt_bing_service_client_id_summary);
		txtBingServiceClientSecretSummary = (TextView) findViewById(R.id.txt_bing_service_client_secret_summary);
		txtBingServiceSrcLangSummary = (TextView) findViewById(R.id.txt_bing_service_from_lang_summary);
		txtBingServiceDesLangSummary = (TextView) findViewById(R.id.txt_bing_service_to_lang_summary);

		
		adView = (AdView) findViewById(R.id.adview);

		// Must be opened before the saved state is read and before any panel is filled, since
		// every summary reads from it.
		mPrefs = getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
		boolean isEnabled = mPrefs.getBoolean(Constants.PREF_ENABLED, false);
		// Runs before the listener is attached below, so restoring the saved state does not start
		// or stop the service.
		chxEnabled.setChecked(isEnabled);

		chxEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Start or stop the clipboard service to match the checkbox.
				Intent service = new Intent(MainActivity.this, ClipboardService.class);
				if (isChecked) {
					startService(service);
				} else {
					stopService(service);
				}

				if (isChecked) {
					serviceSettingContainer.setVisibility(View.VISIBLE);
					helpText.setVisibility(View.VISIBLE);
				} else {
					serviceSettingContainer.setVisibility(View.GONE);
					helpText.setVisibility(View.GONE);
				}
				// With no saved choice the free service code is used, so a fresh install shows the
				// free panel. This runs even when unticked, refreshing a panel that stays hidden.
				String selectedServiceCode = PreferencesHelper.getStringPreference(mPrefs,
						Constants.PREF_SELECTED_SERVICE, Constants.FREE_SERVICE_CODE);
				displayServiceContainer(selectedServiceCode);
			}
		});

		// Does the layout part of the listener's work for the saved state, because the listener
		// was not attached when setChecked ran.
		handleServiceSetting(isEnabled);

		AdRequest.Builder builder = new AdRequest.Builder();
		// Sets the ad view visible once an ad has loaded.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(builder.build());

		AppRater.app_launched(this);

		// Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mReceiver, new IntentFilter(StopServiceReceiver.ACTION));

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
	 * Releases the ad view and the receiver from onCreate before the superclass teardown.
	 */
	protected void onDestroy() {
		adView.destroy();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Applies the saved enabled flag to the layout at creation. When disabled it only hides the
	 * containers and fills no panel.
	 */
	private void handleServiceSetting(boolean isEnabled) {
		if (isEnabled) {
			serviceSettingContainer.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.VISIBLE);
			String selectedServiceCode = PreferencesHelper.getStringPreference(mPrefs,
					Constants.PREF_SELECTED_SERVICE, Constants.FREE_SERVICE_CODE);
			displayServiceContainer(selectedServiceCode);
		} else {
			serviceSettingContainer.setVisibility(View.GONE);
			helpText.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks a panel by service code. A code matching none of the three constants changes nothing,
	 * so panels and summaries keep their current state.
	 */
	private void displayServiceContainer(String selectedServiceCode) {
		if (Constants.FREE_SERVICE_CODE.equals(selectedServiceCode)) {
			handleDisplayFreeServiceContainer();
		} else if (Constants.YANDEX_SERVICE_CODE.equals(selectedServiceCode)) {
			handleDisplayYandexServiceContainer();
		} else if (Constants.BING_SERVICE_CODE.equals(selectedServiceCode)) {
			handleDisplayBingServiceContainer();
		}
	}

	/**
	 * Shows the panel for BING_SERVICE_CODE and fills its four summaries from mPrefs, falling back
	 * to an "empty" string resource for each value not set.
	 */
	private void handleDisplayBingServiceContainer() {
		free_service_setting_container.setVisibility(View.GONE);
		yandex_service_setting_container.setVisibility(View.GONE);
		bing_service_setting_container.setVisibility(View.VISIBLE);

		String[] serviceArray = getResources().getStringArray(R.array.services_array);
		// Relies on services_array listing this service third, the same position its code has in
		// services_code_array for the picker.
		txtServiceSummary.setText(serviceArray[2]);

		// An unset key reads as null here; a saved value is shown exactly as stored.
		String clientId = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_CLIENT_ID,
				null);
		if (StringUtils.isNotEmpty(clientId)) {
			txtBingServiceClientIdSummary.setText(clientId);
		} else {
			txtBingServiceClientIdSummary.setText(R.string.setting_bing_service_client_id_empty_summary);
		}
		
		String clientSecret = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_CLIENT_SECRET,
				null);
		if (StringUtils.isNotEmpty(clientSecret)) {
			txtBingServiceClientSecretSummary.setText(clientSecret);
		} else {
			txtBingServiceClientSecretSummary.setText(R.string.setting_bing_service_client_secret_empty_summary);
		}
		

		String fromLangCode = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_FROM, null);
		if (StringUtils.isEmpty(fromLangCode)) {
			txtBingServiceSrcLangSummary.setText(R.string.setting_src_lang_empty_summary);
		} else {
			// The saved code's position in bing_lang_codes_array picks the name at the same
			// position in bing_langs_array, so both arrays must stay parallel. For example, a code
			// at index 3 shows the fourth name.
			String[] langArray = getResources().getStringArray(R.array.bing_langs_array);
			String[] langCodeArray = getResources().getStringArray(R.array.bing_lang_codes_array);
			int index = getIndexInArray(fromLangCode, langCodeArray);
			String summary = langArray[index];
			txtBingServiceSrcLangSummary.setText(summary);
		}
		
		String desLangCode = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_BING_TO, null);
		if (StringUtils.isEmpty(desLangCode)) {
			txtBingServiceDesLangSummary.setText(R.string.setting_des_lang_empty_summary);
		} else {
			// The destination uses the same pair of arrays as the source, so one list serves both
			// choices.
			String[] langArray = getResources().getStringArray(R.array.bing_langs_array);
			String[] langCodeArray = getResources().getStringArray(R.array.bing_lang_codes_array);
			int index = getIndexInArray(desLangCode, langCodeArray);
			String summary = langArray[index];
			txtBingServiceDesLangSummary.setText(summary);
		}
	}

	/**
	 * Shows the free-service panel and fills its destination language and email summaries from
	 * mPrefs.
	 */
	private void handleDisplayFreeServiceContainer() {
		free_service_setting_container.setVisibility(View.VISIBLE);
		yandex_service_setting_container.setVisibility(View.GONE);
		bing_service_setting_container.setVisibility(View.GONE);
		// The free service gets setting_service_empty_summary instead of a services_array entry;
		// onClickSelectService substitutes the same string when the free code is picked.
		txtServiceSummary.setText(R.string.setting_service_empty_summary);

		// the language code use for this service
		String langCode = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_MYMEMORY_TO, null);
		String[] langs = getResources().getStringArray(R.array.free_to_langs_array);
		String[] langCodes = getResources().getStringArray(R.array.free_to_lang_codes_array);

		// A set code is turned into a display name the same way as elsewhere: its index in
		// free_to_lang_codes_array selects the entry in free_to_langs_array.
		if (StringUtils.isEmpty(langCode)) {
			txtFreeServiceDesLangSummary.setText(R.string.setting_des_lang_empty_summary);
		} else {
			int index = getIndexInArray(langCode, langCodes);
			txtFreeServiceDesLangSummary.setText(langs[index]);
		}

		String email = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_MYMEMORY_EMAIL, null);
		if (StringUtils.isEmpty(email)) {
			txtFreeServiceEmailSummary.setText(R.string.setting_free_service_email_empty_summary);
		} else {
			txtFreeServiceEmailSummary.setText(email);
		}
	}

	/**
	 * Shows the panel for YANDEX_SERVICE_CODE and fills its key, source and destination summaries;
	 * destination names come from arrays chosen by the saved source code.
	 */
	private void handleDisplayYandexServiceContainer() {
		free_service_setting_container.setVisibility(View.GONE);
		yandex_service_setting_container.setVisibility(View.VISIBLE);
		bing_service_setting_container.setVisibility(View.GONE);

		String[] serviceArray = getResources().getStringArray(R.array.services_array);
		// Relies on services_array listing this service second, matching its position in
		// services_code_array.
		txtServiceSummary.setText(serviceArray[1]);

		String api = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_YANDEX_TRANSLATE_API_KEY,
				null);
		if (StringUtils.isNotEmpty(api)) {
			txtYandexServiceApiSummary.setText(api);
		} else {
			txtYandexServiceApiSummary.setText(R.string.setting_yandex_service_api_key_empty_summary);
		}

		String fromLangCode = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_YANDEX_FROM,
				null);
		// With no source, the destination summary is reset too, without reading PREF_YANDEX_TO,
		// because the destination lists are chosen by source.
		if (StringUtils.isEmpty(fromLangCode)) {
			txtYandexServiceSrcLangSummary.setText(R.string.setting_src_lang_empty_summary);
			txtYandexServiceDesLangSummary.setText(R.string.setting_des_lang_empty_summary);
		} else {

			String[] langArray = getResources().getStringArray(R.array.yandex_langs_array);
			String[] langCodeArray = getResources().getStringArray(R.array.yandex_lang_codes_array);
			int index = getIndexInArray(fromLangCode, langCodeArray);
			String summary = langArray[index];
			txtYandexServiceSrcLangSummary.setText(summary);

			// handle the desLang summary
			String desLangCode = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_YANDEX_TO,
					null);
			if (StringUtils.isEmpty(desLangCode)) {
				txtYandexServiceDesLangSummary.setText(R.string.setting_des_lang_empty_summary);
			} else {
				// Resource arrays are named by appending the source code. For source "en" the
				// names are yandex_des_lang_codes_array_of_en and yandex_des_langs_array_of_en,
				// resolved at run time through getIdentifier, which returns 0 when no such
				// resource exists.
				String desLangCodeArrayName = "yandex_des_lang_codes_array_of_" + fromLangCode;
				String desLangArrayName = "yandex_des_langs_array_of_" + fromLangCode;

				int desLangCodeArrayId = getResources().getIdentifier(desLangCodeArrayName, "array",
						getPackageName());
				int desLangArrayId = getResources().getIdentifier(desLangArrayName, "array", getPackageName());

				String[] desLangCodeArray = getResources().getStringArray(desLangCodeArrayId);
				String[] desLangArray = getResources().getStringArray(desLangArrayId);

				// The destination is looked up only in the list for the current source;
				// onClickYandexSourceLanguage removes a saved destination that is absent from a
				// new source's list.
				int desLangIndex = getIndexInArray(desLangCode, desLangCodeArray);
				String desLang = desLangArray[desLangIndex];

				txtYandexServiceDesLangSummary.setText(desLang);
			}
		}
	}

	/**
	 * Linear search with equals on each entry. It returns the first matching position, or -1 when
	 * nothing matches, including for an empty array or a null src. For example, "b" in
	 * {"a","b","b"} gives 1.
	 */
	private int getIndexInArray(String src, String[] array) {
		int index = -1;
		for (int i = 0; i < array.length; i++) {
			String current = array[i];
			if (current.equals(src)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Lists names from nameArrId and preselects the saved code's position in codeArrId, using
	 * preDefValue when the key is unset. When nothing matches, the index is -1 and no item is
	 * checked. Tapping an item saves the code, not the name, then passes both to the listener, so
	 * the two arrays must be parallel.
	 */
	private void showSingleChoiceDialog(String title, int codeArrId, int nameArrId, final String pref,
			String preDefValue, final OnPostDialogSelectItemListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		final String[] nameArray = getResources().getStringArray(nameArrId);
		final String[] codeArray = getResources().getStringArray(codeArrId);

		String selectedCode = PreferencesHelper.getStringPreference(mPrefs, pref, preDefValue);

		int selected = getIndexInArray(selectedCode, codeArray);

		builder.setSingleChoiceItems(nameArray, selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// There is no OK button, so a tap both confirms and closes; the choice is saved
				// before the listener runs.
				dialog.dismiss();
				String selectedCode = codeArray[item];
				String selectedName = nameArray[item];
				PreferencesHelper.setStringPreference(mPrefs, pref, selectedCode);
				listener.onPostSelect(selectedCode, selectedName);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Text-input dialog prefilled with the saved value of pref. OK saves non-empty text or removes
	 * the key when blank, then calls onOk with the raw text. The negative button saves nothing and
	 * only calls onGetInstructions.
	 */
	private void showEditTextDialog(final String pref, String title, String message, final DialogInputTextListener listener) {

		
		final EditText edittext = new EditText(this);

		String apiKey = PreferencesHelper.getStringPreference(mPrefs, pref, null);
		edittext.setText(apiKey);

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(edittext)
				.setPositiveButton(ResourceUtils.getStringResource(this, R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						String apiKey = edittext.getText().toString();
						if (StringUtils.isNotEmpty(apiKey)) {
							PreferencesHelper.setStringPreference(mPrefs, pref, apiKey);
						} else {
							PreferencesHelper.removePreference(mPrefs, pref);
						}
						listener.onOk(apiKey);
					}
				}).setNegativeButton(ResourceUtils.getStringResource(this, R.string.dialog_button_how_to_get), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						listener.onGetInstructions();
					}
				}).setCancelable(true).create();
		
		// Android follows a cancel (back key or outside touch) with a dismiss, so every way of
		// closing ends with PREF_INPUT_DIALOG_SHOWED removed.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PreferencesHelper.removePreference(mPrefs, Constants.PREF_INPUT_DIALOG_SHOWED);
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PreferencesHelper.removePreference(mPrefs, Constants.PREF_INPUT_DIALOG_SHOWED);
			}
		});
		
		// Set before show so the flag is in place as soon as the dialog appears; the two listeners
		// above clear it.
		PreferencesHelper.setBooleanPreference(mPrefs, Constants.PREF_INPUT_DIALOG_SHOWED, true);
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Handles the four menu entries itself and returns true for them; any other id goes to the
	 * superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.action_help:
			Intent help = new Intent(this, HelpActivity.class);
			startActivity(help);
			res = true;
			break;
		case R.id.action_rate:
			String url = "market://details?id=";
			// Opens the store page for this app's own package name through an ACTION_VIEW intent.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + getPackageName())));
			res = true;
			break;

		case R.id.action_more_app:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher")));
			res = true;
			break;

		case R.id.action_contact:
			// Lets the user pick a mail app through a chooser, with the recipient passed in
			// EXTRA_EMAIL.
			Intent i = new Intent(Intent.ACTION_SEND);
			String[] recipient = { "contact@mail.example" };
			i.putExtra(Intent.EXTRA_EMAIL, recipient);
			i.setType("text/html");
			startActivity(Intent.createChooser(i, "Send mail"));
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	/**
	 * Email dialog for the free service. Unlike showEditTextDialog, it does not touch
	 * PREF_INPUT_DIALOG_SHOWED and offers a plain cancel instead of an instructions button.
	 */
	public void onClickInputEmail(View v) {
		final EditText edittext = new EditText(this);

		String email = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_MYMEMORY_EMAIL, null);
		edittext.setText(email);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(ResourceUtils.getStringResource(this, R.string.setting_dialog_email_title))
				.setMessage(ResourceUtils.getStringResource(this, R.string.setting_dialog_email_message))
				.setView(edittext)
				.setPositiveButton(ResourceUtils.getStringResource(this, R.string.dialog_button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								String value = edittext.getText().toString();
								// A non-empty value is saved and shown only when ValidationUtils
								// accepts it. Otherwise a toast warns and nothing is saved. Blank
								// input removes the key and restores the empty summary.
								if (StringUtils.isNotEmpty(value)) {
									if(ValidationUtils.isEmailAddress(value)) {
										PreferencesHelper.setStringPreference(mPrefs, Constants.PREF_MYMEMORY_EMAIL,
												value);
										dialog.dismiss();
										txtFreeServiceEmailSummary.setText(value);
									} else {
										Toast.makeText(
												MainActivity.this,
												ResourceUtils.getStringResource(MainActivity.this,
												R.string.msg_w_invalid_email), Toast.LENGTH_LONG).show();
									}
								} else {
									PreferencesHelper.removePreference(mPrefs, Constants.PREF_MYMEMORY_EMAIL);
									txtFreeServiceEmailSummary
											.setText(R.string.setting_free_service_email_empty_summary);
									dialog.dismiss();
								}
							}
						})
				.setNegativeButton(ResourceUtils.getStringResource(this, R.string.dialog_button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).setCancelable(true).create();
		dialog.show();

	}

	/**
	 * Service picker, preselecting the free service code when none is saved. The chosen code goes
	 * to PREF_SELECTED_SERVICE before this listener switches panels.
	 */
	public void onClickSelectService(View v) {
		showSingleChoiceDialog(ResourceUtils.getStringResource(this,
				R.string.setting_dialog_service_title), R.array.services_code_array, R.array.services_array,
				Constants.PREF_SELECTED_SERVICE, Constants.FREE_SERVICE_CODE, new OnPostDialogSelectItemListener() {
					@Override
					public void onPostSelect(String selectedCode, String selectedName) {
						String selectedService = selectedName;
						// The free service shows setting_service_empty_summary rather than its
						// list name, the same as handleDisplayFreeServiceContainer.
						if (Constants.FREE_SERVICE_CODE.equals(selectedCode)) {
							selectedService = getResources().getString(R.string.setting_service_empty_summary);
						} 
						txtServiceSummary.setText(selectedService);
						displayServiceContainer(selectedCode);
					}
				});
	}

	/**
	 * Destination picker for the free service, with no default, so nothing is preselected until a
	 * code is saved.
	 */
	public void onClickSelectFreeServiceDestinationLanguage(View v) {
		showSingleChoiceDialog(ResourceUtils.getStringResource(this, R.string.setting_dialog_des_lang_title),
				R.array.free_to_lang_codes_array, R.array.free_to_langs_array, Constants.PREF_MYMEMORY_TO,
				null, new OnPostDialogSelectItemListener() {
					@Override
					public void onPostSelect(String selectedCode, String selectedName) {
						txtFreeServiceDesLangSummary.setText(selectedName);
					}
				});
	}

	/**
	 * Edits the API key for the Yandex panel. The listener only refreshes the summary, since
	 * showEditTextDialog has already saved or removed the key.
	 */
	public void onClickYandexApi(View view) {
		
		showEditTextDialog(Constants.PREF_YANDEX_TRANSLATE_API_KEY,
				ResourceUtils.getStringResource(this, R.string.setting_dialog_api_title),
				ResourceUtils.getStringResource(this, R.string.setting_dialog_api_message),
				new DialogInputTextListener() {
				
			@Override
			public void onOk(String value) {
				if (StringUtils.isNotEmpty(value)) {
					txtYandexServiceApiSummary.setText(value);
				} else {
					txtYandexServiceApiSummary
							.setText(R.string.setting_yandex_service_api_key_empty_summary);
				}
				
			}
			
			@Override
			public void onGetInstructions() {
				Intent instruction = new Intent(MainActivity.this, YandexApiKeyInstructionActivity.class);
				startActivity(instruction);
			
			}
		});
	}

	/**
	 * Source picker for the Yandex panel; the source code also chooses which destination arrays
	 * apply.
	 */
	public void onClickYandexSourceLanguage(View v) {
		showSingleChoiceDialog(ResourceUtils.getStringResource(this, R.string.setting_dialog_src_lang_title),
				R.array.yandex_lang_codes_array, R.array.yandex_langs_array, Constants.PREF_YANDEX_FROM,
				null, new OnPostDialogSelectItemListener() {
					@Override
					public void onPostSelect(String selectedCode, String selectedName) {
						txtYandexServiceSrcLangSummary.setText(selectedName);

						// After a new source is saved, the stored destination is checked against
						// the new source's code list. If it is absent (index -1), it is removed
						// and its summary reset, so PREF_YANDEX_TO always names an entry that
						// handleDisplayYandexServiceContainer can find.
						String desLangCode = PreferencesHelper.getStringPreference(mPrefs,
								Constants.PREF_YANDEX_TO, null);
						if (StringUtils.isNotEmpty(desLangCode)) {
							String yandexDesLangCodeArrayName = "yandex_des_lang_codes_array_of_"
									+ selectedCode;

							int yandexDesLangCodeArrayId = getResources().getIdentifier(
									yandexDesLangCodeArrayName, "array", getPackageName());
							String[] yandexDesLangCodeArray = getResources().getStringArray(
									yandexDesLangCodeArrayId);
							int result = getIndexInArray(desLangCode, yandexDesLangCodeArray);
							if (result < 0) {
								PreferencesHelper.removePreference(mPrefs, Constants.PREF_YANDEX_TO);
								txtYandexServiceDesLangSummary.setText(R.string.setting_des_lang_empty_summary);
							}
						}
					}
				});
	}

	/**
	 * The destination lists depend on the source, so without a saved source a warning alert is
	 * shown and no dialog opens.
	 */
	public void onClickYandexDestinationLanguage(View v) {
		String sourceLang = PreferencesHelper.getStringPreference(mPrefs, Constants.PREF_YANDEX_FROM,
				null);
		if (StringUtils.isNotEmpty(sourceLang)) {
			// Built the same way as in handleDisplayYandexServiceContainer, so picker and summary
			// read the same pair of arrays for a given source.
			String yandexDesLangCodeArrayName = "yandex_des_lang_codes_array_of_" + sourceLang;
			String yandexDesLangArrayName = "yandex_des_langs_array_of_" + sourceLang;

			int yandexDesLangCodeArrayId = getResources().getIdentifier(yandexDesLangCodeArrayName,
					"array", getPackageName());
			int yandexDesLangArrayId = getResources().getIdentifier(yandexDesLangArrayName, "array",
					getPackageName());

			showSingleChoiceDialog(
					ResourceUtils.getStringResource(this, R.string.setting_dialog_des_lang_title),
					yandexDesLangCodeArrayId, yandexDesLangArrayId, Constants.PREF_YANDEX_TO, null,
					new OnPostDialogSelectItemListener() {
						@Override
						public void onPostSelect(String selectedCode, String selectedName) {
							txtYandexServiceDesLangSummary.setText(selectedName);

						}
					});
		} else {
			AlertHelper.showWarningMessageAlert(this,
					ResourceUtils.getStringResource(this, R.string.msg_w_src_lang_missing));
		}
	}
	

	/**
	 * Edits the client id; the summary falls back to its empty string when the entered text is
	 * blank.
	 */
	public void onClickBingClientId(View v) {
		showEditTextDialog(Constants.PREF_BING_CLIENT_ID,
				ResourceUtils.getStringResource(this, R.string.setting_dialog_client_id_title),
				ResourceUtils.getStringResource(this, R.string.setting_dialog_client_id_message),
				new DialogInputTextListener() {
			
			@Override
			public void onOk(String value) {
				if (StringUtils.isEmpty(value)) {
					txtBingServiceClientIdSummary.setText(R.string.setting_bing_service_client_id_empty_summary);
				} else {
					txtBingServiceClientIdSummary.setText(value);
				}
				
			}
			
			@Override
			public void onGetInstructions() {
				// Both Bing text fields open the same instructions screen.
				Intent instruction = new Intent(MainActivity.this, BingInstructionActivity.class);
				startActivity(instruction);
			}
		});
	}
	
	/**
	 * Edits the client secret the same way as the client id, with its own empty summary.
	 */
	public void onClickBingClientSecret(View v) {
		showEditTextDialog(Constants.PREF_BING_CLIENT_SECRET,
				ResourceUtils.getStringResource(this, R.string.setting_dialog_client_secret_title),
				ResourceUtils.getStringResource(this, R.string.setting_dialog_client_secret_message),
				new DialogInputTextListener() {
			
			@Override
			public void onOk(String value) {
				if (StringUtils.isEmpty(value)) {
					txtBingServiceClientSecretSummary.setText(R.string.setting_bing_service_client_secret_empty_summary);
				} else {
					txtBingServiceClientSecretSummary.setText(value);
				}
				
			}
			
			@Override
			public void onGetInstructions() {
				Intent instruction = new Intent(MainActivity.this, BingInstructionActivity.class);
				startActivity(instruction);
			}
		});
	}
	
	/**
	 * Source picker for the Bing panel, with no default.
	 */
	public void onClickBingSourceLanguage(View v) {
		showSingleChoiceDialog(ResourceUtils.getStringResource(this, R.string.setting_dialog_src_lang_title),
				R.array.bing_lang_codes_array, R.array.bing_langs_array, Constants.PREF_BING_FROM,
				null, new OnPostDialogSelectItemListener() {
					@Override
					public void onPostSelect(String selectedCode, String selectedName) {
						txtBingServiceSrcLangSummary.setText(selectedName);
					}
				});
	}
	
	/**
	 * Uses the same code and name arrays as the source picker; unlike the Yandex panel,
	 * destinations do not depend on the source.
	 */
	public void onClickBingDestinationLanguage(View v) {
		showSingleChoiceDialog(ResourceUtils.getStringResource(this, R.string.setting_dialog_des_lang_title),
				R.array.bing_lang_codes_array, R.array.bing_langs_array, Constants.PREF_BING_TO,
				null, new OnPostDialogSelectItemListener() {
					@Override
					public void onPostSelect(String selectedCode, String selectedName) {
						txtBingServiceDesLangSummary.setText(selectedName);

					}
				});
	
	}
	

	

	/**
	 * Called after a pick has been saved, with the saved code and the name shown in the list.
	 */
	private static interface OnPostDialogSelectItemListener {
		public void onPostSelect(String selectedCode, String selectName);
	}
	
	/**
	 * onOk gets the raw entered text after it has been saved or its key removed; onGetInstructions
	 * backs the negative button.
	 */
	private static interface DialogInputTextListener {
		public void onOk(String input);
		public void onGetInstructions();
	}
}
