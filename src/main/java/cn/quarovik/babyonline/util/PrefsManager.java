/*
 * Wraps one private SharedPreferences file for string and boolean settings, and every put commits
 * before it returns.
 */
package cn.quarovik.babyonline.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. A null string removes the key.
 */
public class PrefsManager {
	private final SharedPreferences prefs;

	private PrefsManager(Context context) {
		prefs = context.getSharedPreferences("babyonline", Context.MODE_PRIVATE);
	}

	public static PrefsManager init(Context context) {
		// Uses the application context so the wrapper holds no activity; each call builds a new
		// wrapper over the same file.
		return new PrefsManager(context.getApplicationContext());
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously on the calling thread, so a read that follows sees the
		// value.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
