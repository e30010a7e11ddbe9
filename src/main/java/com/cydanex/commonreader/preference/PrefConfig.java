/*
 * Stores view options as booleans in the default SharedPreferences, both defaulting to true, and
 * caches the status bar height there as a string. Writes go through PreferenceUtils.applyEditor.
 */
package com.cydanex.commonreader.preference;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

/**
 * Preference Configuration class For User View options
 * 
 */
public class PrefConfig {

	/**
	 * set whether text is shown
	 * 
	 * @param context
	 * @param value
	 *            true or false
	 */
	public static void setShowText(Context context, boolean value) {
		putBoolean(context, "show_text_value", value);
	}

	public static boolean isShowText(Context context) {
		return getBoolean(context, "show_text_value", true);
	}

	/**
	 * Show or hide control options (true or false)
	 * 
	 * @param context
	 * @param value
	 *            true or false
	 */
	public static void setShowControls(Context context, boolean value) {
		putBoolean(context, "show_controls_value", value);
	}

	public static boolean isShowControls(Context context) {
		return getBoolean(context, "show_controls_value", true);
	}

	/**
	 * Returns the status bar height, cached in preferences after the first lookup.
	 */
	public static int getStatusBarHeight(Context context) {
		// The cached value must be numeric. An empty string means it has not been stored yet, so
		// the height is looked up.
		String resultStr = null;
		resultStr = getString(context, "status_bar_height");
		int statusBarHeight = -1;
		if (resultStr != null && resultStr.length() > 0) {
			statusBarHeight = Integer.parseInt(resultStr);
		}
		if (statusBarHeight < 0) {
			try {
				// Reads the status_bar_height resource id from the platform's internal dimen class
				// through reflection, then resolves it to pixels.
				Class<?> c = Class
						.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field f = c.getField("status_bar_height");
				int x = Integer.parseInt(f.get(obj).toString());
				statusBarHeight = context.getResources()
						.getDimensionPixelSize(x);
			} catch (Exception e) {
				// The fallback is 25 dp, rounded up. At density 3.0 that is 75 px, or 72 px from
				// 24 dp for the one listed model.
				statusBarHeight = (int) Math.ceil(25
						* context.getResources().getDisplayMetrics().density);
				if (Build.MODEL.equals("M355")) {
					statusBarHeight = (int) Math.ceil(24
							* context.getResources().getDisplayMetrics().density);

				}
			}
			// The result is saved, so later calls skip the lookup.
			putString(context, "status_bar_height", statusBarHeight + "");
		}
		return statusBarHeight;
	}

	/*********** Default SharedPreferences Access Methods ***********/
	protected static void putBoolean(Context context, String key, boolean value) {
		PreferenceUtils.applyEditor(PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value));
	}

	protected static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
	}

	protected static void putString(Context context, String key, String value) {
		PreferenceUtils.applyEditor(PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putString(key, value));
	}

	/**
	 * A missing key reads as an empty string, never null.
	 */
	protected static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, "");
	}

}
