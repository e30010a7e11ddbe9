/*
 * String helpers for entry paths: trimming a file name off its path and decoding %XX escapes.
 */
package com.netease.pris.book.formats.util;

import com.netease.bookparser.book.natives.NEFile;

public class MiscUtil {
	
	/**
	 * "a/b/c.html" with short name "c.html" gives "a/b/".
	 */
	public static String getParentPath(NEFile file) {
		String shortName = file.getShortName();
		String path = file.getPath();
		return path.substring(0, path.length() - shortName.length());
	}
	
	/**
	 * "a%20b" becomes "a b". Each escape yields exactly one char. A '%' among the last two chars
	 * is left as is, and decoded text is not rescanned, so "%2541" becomes "%41".
	 */
	public static String decodePercentEncoding(String str) {	
		if (str != null) {
			int start = 0;
			while (true) {
				int index = str.indexOf('%', start);
				if (index == -1 || index >= str.length() - 2) {
					break;
				}
				if (isHexDigit(str.charAt(index + 1)) && isHexDigit(str.charAt(index + 2))) {
					char ch = 0;
					try { ch = (char) Integer.decode("0x" + str.substring(index + 1, index + 3)).intValue(); } catch (NumberFormatException e) {}
					str = 
						str.substring(0, index) +
						ch +
						str.substring(index + 3);
				}
				start = index + 1;
			}
		}
		return str;
	}

	private static boolean isHexDigit(char ch) {
		return ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'f'|| ch >= 'A' && ch <= 'F';
	}
}
