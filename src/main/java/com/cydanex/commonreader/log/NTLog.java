/*
 * Sends each message to logcat when androidLogEnabled is set, which is false as initialized, and
 * to the helper from setLogHelper when one is set. Both outputs get the same prefixed tag.
 */
package com.cydanex.commonreader.log;

import android.util.Log;

import com.cydanex.commonreader.ILogHelp;

/**
 * Android's logcat system wrapper class
 *
 */
public class NTLog {
	private static ILogHelp logHelper;

	public static void setLogHelper(ILogHelp help) {
		logHelper = help;
	}

	private static String tagPrefix = "[ReaderSDK2.2.3]";
	private static boolean androidLogEnabled = false;

	public static void debug(String tag, String message) {
		tag = buildTag(tag);
		if (androidLogEnabled) {
			Log.d(tag, message);
		}
		if (logHelper != null) {
			logHelper.debug(tag, message);
		}
	}

	public static void warn(String tag, String message) {
		tag = buildTag(tag);
		if (androidLogEnabled) {
			Log.w(tag, message);
		}
		if (logHelper != null) {
			logHelper.warn(tag, message);
		}
	}

	public static void info(String tag, String message) {
		tag = buildTag(tag);
		if (androidLogEnabled) {
			Log.i(tag, message);
		}
		if (logHelper != null) {
			logHelper.info(tag, message);
		}
	}

	public static void error(String tag, String message) {
		tag = buildTag(tag);
		if (androidLogEnabled) {
			Log.e(tag, message);
		}
		if (logHelper != null) {
			logHelper.error(tag, message);
		}
	}

	/**
	 * A null tag becomes the prefix alone.
	 */
	private static String buildTag(String tag) {
		return tag == null ? tagPrefix : (tagPrefix + tag);
	}
}
