/*
 * Sends info and error messages to the Android log under the fixed tag ImageLoader, and drops them
 * while Environment.logEnabled is false.
 */
package imageloader.core.util;

import android.util.Log;

public class LogUtil {

	private static boolean isEnabled() {
		return Environment.logEnabled;
	}

	private static void logInfo(String tag, String content) {

		if (isEnabled())
			Log.i(tag, content);
	}

	private static void logError(String tag, String content) {

		if (isEnabled())
			Log.e(tag, content);
	}

	public static void info(String content) {
		logInfo("ImageLoader", content);
	}

	public static void error(String content) {
		logError("ImageLoader", content);
	}

}
