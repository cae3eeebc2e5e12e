/*
 * Reads and writes strings in the app's default shared preferences, where the default customer and
 * folder id are stored and read back by the kiosk.
 */
package com.velrotor.reader.activityhelper;

import android.content.Context;
import android.preference.PreferenceManager;

public class ReaderPreferenceUtilities {

	/**
	 * @return the default shared preferences' string, null when unset.
	 */
	public static String getPreferencesString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static void setPreferencesString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}
