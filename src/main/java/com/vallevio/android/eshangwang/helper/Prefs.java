package com.vallevio.android.eshangwang.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Thin wrapper on SharedPreferences to make value retrieval easier and cleaner.
 */
public class Prefs {
	private final Context context;
	public Prefs(Context context) {
		this.context = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);	
	}

	private final SharedPreferences mPreferences;

	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unRegisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * returns an int value that corresponds to the preference. Returns 0 if value is missing.
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	/**
	 * Same as {@link #getInt(String)} except returns default value instead of 0
	 * @param key
	 * @param defaultValue    the value to return if the key can't be found
	 * @return
	 */
	public int getInt(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}
	
	public int getInt(int key) {
		return mPreferences.getInt(context.getResources().getString(key), 0);
	}

	public String getString(String key) {
		return mPreferences.getString(key, "");
	}

	/**
	 * same as {@link #getString(String)} except returns default value instead of an empty string
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}
	
	public String getString(int key) {
		return mPreferences.getString(context.getResources().getString(key), "");
	}
	
	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}
	
	public boolean getBoolean(int key) {
		return mPreferences.getBoolean(context.getResources().getString(key), false);
	}
	public boolean getBoolean(int key, boolean defValue) {
		return mPreferences.getBoolean(context.getResources().getString(key), defValue);
	}
	/**
	 * returns a long value for the corresponding preference key. Returns 0 if value is missing.
	 * 
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		return mPreferences.getLong(key, 0);
	}
	
	public long getLong(int key) {
		return mPreferences.getLong(context.getResources().getString(key), 0);
	}

	public double getDouble(final String key, final double defaultValue) {
		return Double.parseDouble(mPreferences.getString(key, String.valueOf(defaultValue)));
	}
	
	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
	
	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
	
	public void setDouble(final String key, final double value) {
		mPreferences.edit().putString(key, String.valueOf(value)).commit();
	}

	public boolean contains(String key) {
		return mPreferences.contains(key);
	}

	public boolean clear() {
		return mPreferences.edit().clear().commit();
	}

	public void remove(String key) {
		mPreferences.edit().remove(key).commit();
	}
}
