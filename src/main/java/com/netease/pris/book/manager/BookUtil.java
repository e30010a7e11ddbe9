/*
 * Static helpers for book files: a size-sensitive key for a path, a timestamped highlight file
 * name, and lenient long parsing.
 */
package com.netease.pris.book.manager;

import android.text.TextUtils;

import com.netease.http.cache.CacheManagerEx;

import java.io.File;
import java.util.Calendar;

public class BookUtil {
	private final static String TOC_CACHE_DIR = CacheManagerEx.getExternalRoot()
			+ "book/toc/";

	/**
	 * Returns "" for a missing file. Otherwise, a path hash of 123 and a length of 4567 give
	 * hash("1234567") with the prefix "Lc", so the key changes when the file size changes and may
	 * contain a minus sign.
	 */
	public static final String buildFileKey(String path) {
		File file = new File(path);
		if (file == null || !file.exists()) {
			return "";
		}
		long length = file.length();
		StringBuilder sb = new StringBuilder();
		return "Lc" + sb.append(path.hashCode()).append(length).toString().hashCode();

	}
	
	public static String createHighlightFileName() {
		Calendar calendar = Calendar.getInstance();
		StringBuffer stringBuffer = new StringBuffer();
		// Month gets +1 because Calendar months start at 0. Fields are not zero-padded, and names
		// made within the same second are equal.
		stringBuffer.append("pirs_highlight").append("-").append(calendar.get(calendar.YEAR)).append("-")
				.append(calendar.get(calendar.MONTH) + 1).append("-").append(calendar.get(calendar.DAY_OF_MONTH))
				.append("-").append(calendar.get(calendar.HOUR_OF_DAY)).append("-")
				.append(calendar.get(calendar.MINUTE)).append("-").append(calendar.get(calendar.SECOND));
		return stringBuffer.toString();
	}
	
	/**
	 * Null, empty and non-numeric input all yield 0.
	 */
	public static long parseLongOrZero(String s) {
		try {
			if (!TextUtils.isEmpty(s)) {
				return Long.parseLong(s);
			}
		} catch (Exception e) {

		}
		return 0;
	}
}
