/*
 * Wraps one private SharedPreferences file in a single shared instance that is created from the
 * first context passed in. Each put commits at once, and each getter returns null, -1 or the
 * caller's default when the key is absent.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class helper to save shared preferences
 */
final public class AppPreferences {

	private static AppPreferences instance;
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private Context context;

	private AppPreferences(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("Imp_pos_preference",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * The context only matters on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	/**
	 * Returns null both for a missing key and for an unset preferences object.
	 */
	public String getString(String key) {
		if (prefs != null)
			return prefs.getString(key, null);

		return null;
	}

	public void putString(String key, String value) {
		if (editor != null) {
			editor.putString(key, value);
			// commit writes synchronously, so the next get on any thread sees the value; it blocks
			// the caller until stored.
			editor.commit();
		}

	}

	public void putBoolean(String key, boolean value) {
		if (editor != null) {
			editor.putBoolean(key, value);
			editor.commit();
		}

	}

	public void putInt(String key, int value) {
		if (editor != null) {
			editor.putInt(key, value);
			editor.commit();
		}

	}

	/**
	 * A missing key and a stored -1 both return -1; use getIntOrDefault when -1 is a valid value.
	 */
	public int getInt(String key) {
		if (prefs != null)
			return prefs.getInt(key, -1);

		return -1;
	}
	
	public int getIntOrDefault(String key, int defaultValue) {
		if (prefs != null) {
			return prefs.getInt(key, defaultValue);
		}
		
		return defaultValue;
	}
	
	public void putLong(String key, long value) {
		if (editor != null) {
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public long getLongOrDefault(String key, long defaultValue) {
		if (prefs != null) {
			return prefs.getLong(key, defaultValue);
		}
		
		return defaultValue;
	}
	
	public boolean getBooleanOrDefault(String key, boolean defaultValue) {
		if (prefs != null) {
			return prefs.getBoolean(key, defaultValue);
		}
		
		return defaultValue;
	}
	
	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}
}
