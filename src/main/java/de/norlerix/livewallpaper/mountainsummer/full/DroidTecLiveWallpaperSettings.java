/*
 * Settings screen for the wallpaper. It binds the preference XML to the same named preferences
 * file the engine listens to, and stores the file path of an image picked through an activity
 * result. Its static decideRegionSpecifics is called by the wallpaper service on creation and sets
 * static promo and welcome flags from the device language and SIM country.
 */
package de.norlerix.livewallpaper.mountainsummer.full;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Droidtec base Livewallpaper settings class
 * 
 * 
 */
public class DroidTecLiveWallpaperSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final int MEDIA_IMAGE_REQUEST_CODE = 1;

	static final int SCORE_DIALOG_ID = 2;
	public static boolean mShowPromo = false;
	public static boolean mShowWelcome = true;
	public static boolean mNoMoney = false;

	private SharedPreferences mSharedPrefs;


	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		RateDialogActivity.appLaunched(this);
		mSharedPrefs = getSharedPreferences(DroidTecLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		// Must run before addPreferencesFromResource, so that the XML preferences read and write
		// the wallpaper's file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(DroidTecLiveWallpaper.SHARED_PREFS_NAME);

		addPreferencesFromResource(R.xml.mountainsummer_settings);

		mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result with request code 1 is handled; the image URI is resolved to a file
		// path through the media DATA column.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MEDIA_IMAGE_REQUEST_CODE:

				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					// A provider without a path for the image leaves the setting as it was.
					if (cursor == null) {
						break;
					}
					String picturePath = null;
					try {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// An empty cursor or a missing column leaves picturePath null, so the
						// setting is not changed; the finally block closes the cursor on every
						// path.
						if (cursor.moveToFirst() && columnIndex >= 0) {
							picturePath = cursor.getString(columnIndex);
						}
					} finally {
						cursor.close();
					}
					if (picturePath == null) {
						break;
					}

					mSharedPrefs.edit().putString("image_select", picturePath).commit();
					
					// Writing true and then false leaves background_new false, but each commit
					// changes the value, so listeners registered on the file are notified about
					// that key twice.
					mSharedPrefs.edit().putBoolean("background_new", true).commit();
					mSharedPrefs.edit().putBoolean("background_new", false).commit();
				}
				break;
			}
		}

	}

	public static void decideRegionSpecifics(Context context) {
		// mShowPromo ends false on every path. This method only ever clears mShowWelcome and never
		// sets it back to true; it does so for Korean, Japanese or Chinese language codes or a SIM
		// country starting with "in".
		mShowPromo = false;
		String country = "";
		String lang = "";

		try {
		    lang = Locale.getDefault().getLanguage();
		} catch (Exception e) {
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			country = tm.getSimCountryIso();
		} catch (Exception e) {
			// If the telephony lookup throws, the language code is used as the country.
			country = lang;
		}

		if (lang.toLowerCase().startsWith("ko")) {
			mShowPromo = false;
			mShowWelcome = false;
		} 
		if (lang.toLowerCase().startsWith("ja")) {
			mShowPromo = false;
			mShowWelcome = false;
		} 
		if (lang.toLowerCase().startsWith("zh")) {
			mShowPromo = false;
			mShowWelcome = false;
		} 
		if (country.toLowerCase().startsWith("in")) {
			mShowPromo = false;
			mShowWelcome = false;
		} 
	}

}
