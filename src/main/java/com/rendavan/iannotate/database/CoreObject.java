package com.rendavan.iannotate.database;

import android.content.ContentValues;

import com.rendavan.iannotate.util.AppLog;

import java.util.HashMap;
import java.util.Set;

/**
 * Base for a table row held as a key-to-value map; subclasses name the table, and the keys are
 * used directly as column names by getData.
 */
public abstract class CoreObject {
	private final static String TAG = CoreObject.class.getSimpleName();

	private HashMap<String, Object> dictionary = null;

	public CoreObject() {
		dictionary = new HashMap<String, Object>();
	}

	public abstract String getTableName();

	public Set<String> getKeys() {
		return dictionary.keySet();
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value; only the missing
	 * case is logged.
	 */
	public Object getValue(String key) {
		Object o = null;
		if (dictionary.containsKey(key)) {
			o = dictionary.get(key);
		} else {
			AppLog.e("CoreObject", "dictionary missing key [" + key + "]");
		}
		return o;
	}

	public void setValue(String key, Object value) {
		dictionary.put(key, value);
	}

	public String getStringValue(String key) {
		return getStringValue(key, null/* default */);
	}

	/**
	 * Get the String value immediately.
	 * <p>
	 * <i>Matching Type</i>
	 * 
	 * @param key
	 *            The key to lookup the value.
	 * @param defaultValue
	 *            The value to use if key is not found.
	 * @return The String value of the key.
	 */
	public String getStringValue(String key, String defaultValue) {
		// Matching type: the stored value must already be a String, or the cast throws
		// ClassCastException.
		String value = (String) getValue(key);
		return value != null ? value : defaultValue;
	}

	public byte[] getImageByteValue(String key) {
		return getImageByteValue(key, null/* default */);
	}

	public byte[] getImageByteValue(String key, byte[] defaultValue) {
		byte[] value = (byte[]) getValue(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * Get the int value immediately.
	 * <p>
	 * <i>Flexible Type</i>
	 * 
	 * @param key
	 *            The key to lookup the value.
	 * @return The int value of the key.
	 */
	public int getIntValue(String key) {
		return getIntValue(key, 0/* default */);
	}

	/**
	 * Get the int value immediately.
	 * <p>
	 * <i>Flexible Type</i>
	 * 
	 * @param key
	 *            The key to lookup the value.
	 * @param defaultValue
	 *            The value to use if key is not found.
	 * @return The int value of the key.
	 */
	public int getIntValue(String key, int defaultValue) {
		// Flexible type: an Integer is used as is, and any other value is cast to String and
		// parsed, so "42" gives 42 while "4x" logs a warning and yields the default.
		Integer intObj = null;
		Object objValue = getValue(key);
		if (objValue != null) {
			if (objValue instanceof Integer) {
				intObj = (Integer) objValue;
			} else {
				try {
					intObj = Integer.parseInt((String) objValue);
				} catch (NumberFormatException ne) {
					AppLog.w(TAG, "Not a valid integer", ne);
				}
			}
		}
		return intObj != null ? intObj : defaultValue;
	}

	/**
	 * Only "stamp_image" is written as bytes; every other value must be a String or null, or the
	 * cast throws.
	 */
	public ContentValues getData() {
		ContentValues initialValues = new ContentValues();
		Set<String> keys = getKeys();
		for (String key : keys) {
			if (key.equals("stamp_image")) { // KEY refers to stamp object image
												// field whose data type is
												// BLOB..
				initialValues.put(key, (byte[]) getValue(key));
			} else {
				initialValues.put(key, (String) getValue(key));
			}
		}
		return initialValues;
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false/* default */);
	}

	/**
	 * A String is parsed case-insensitively, so only "true" gives true; any other text gives
	 * false, not the default.
	 */
	public boolean getBooleanValue(String key, boolean defaultValue) {
		Boolean bool = null;
		Object objValue = getValue(key);
		if (objValue != null) {
			if (objValue instanceof Boolean) {
				bool = (Boolean) objValue;
			} else {
				bool = Boolean.parseBoolean((String) objValue);
			}
		}
		return bool != null ? bool : defaultValue;
	}

}
