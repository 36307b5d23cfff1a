/*
 * Singleton wrapper over the private SharedPreferences file countdown.prefs, opened through a
 * package context for the app's own package. Every put writes one value and commits it. Every get
 * returns the stored value or the given default.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class PrefsManager {

	private static PrefsManager instance = null;
	private SharedPreferences prefs = null;
	private final static String prefsName = "countdown.prefs";

	/**
	 * The context from the first call opens the file; contexts passed on later calls are ignored.
	 */
	public static PrefsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsManager(context);
		}
		return instance;
	}

	protected PrefsManager(Context context) {
		try {

			prefs = context.createPackageContext(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY)
					.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将Int数据保存存本地文件中
	 */
	public void putInt(String name, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name, value);
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		editor.commit();
	}

	/**
	 * 将字符串数据保存存本地文件中
	 */
	public void putString(String name, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * 将布尔数据保存存本地文件中
	 */
	public void putBoolean(String name, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	/**
	 * 从文件中获取布尔值
	 */
	public boolean getBoolean(String name, Boolean defaultValue) {
		// defaultValue is unboxed, so passing null throws NullPointerException.
		return prefs.getBoolean(name, defaultValue);
	}

	/**
	 * 从文件中获取整数值
	 */
	public int getInt(String name, int defaultValue) {
		return prefs.getInt(name, defaultValue);
	}

	/**
	 * 从文件中获取字符串值
	 */
	public String getString(String name, String defaultValue) {
		return prefs.getString(name, defaultValue);
	}
}
