/*
 * Reads Android system properties by running the getprop shell command and keeping its first
 * output line. Also caches whether one build property is set.
 */
package com.netease.yq.common.adsdk.ad.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdRomUtils {
	private static boolean hasEmui = false;
	private static boolean checked = false;

	/**
	 * Returns null if the command cannot be started or read, and also null when it prints nothing.
	 */
	public static String getProp(String name) {
		String line;
		BufferedReader input = null;
		java.lang.Process p = null;
		try {
			p = Runtime.getRuntime().exec("getprop " + name);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		return line;
	}

	/**
	 * getprop runs only on the first call; later calls return the cached hasEmui under the class
	 * lock.
	 */
	public synchronized static boolean isEmui() {
		if (!checked) {
			hasEmui = !TextUtils.isEmpty(getProp("ro.build.version.emui"));
			checked = true;
		}
		return hasEmui;
	}
}
