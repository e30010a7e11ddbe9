/*
 * Static helpers for book parsing: finding a file's directory from its path, and decoding %XX
 * escapes in URL-style strings.
 */
package com.netease.bookparser.book.formats.util;

import com.netease.bookparser.book.natives.NEFile;

/**
 * 通用静态方法类
 */
public class MiscUtil {
	/**
	 * 根据输入的NEFile，得到该NEFile的目录全路径
	 */
	public static String getDirectoryPath(NEFile current) {
		String shortName = current.getShortName();
		String path = current.getPath();
		// Assumes the path ends with the short name; for example, path /books/ch1.html with short
		// name ch1.html yields /books/.
		return path.substring(0, path.length() - shortName.length());
	}
	
	/**
	 * 检查指定的字符是否表示有效的十六进制数位
	 */
	private static boolean isHexDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
	
	/**
	 * 把 "urlEncoded" 字符串转换为普通字符串。
	 * 
	 * @param urlEncoded 转换的字符串
	 * 
	 * @return 转换后的字符串
	 */
	public static String urlDecode(String urlEncoded) {
		if (urlEncoded == null) {
			return null;
		}
		for (int start = 0;;) {
			final int ch = urlEncoded.indexOf('%', start);
			// A '%' in the last two characters cannot start a full escape, so decoding stops
			// there.
			if (ch == -1 || ch >= urlEncoded.length() - 2) {
				break;
			}

			if (isHexDigit(urlEncoded.charAt(ch + 1)) && isHexDigit(urlEncoded.charAt(ch + 2))) {
				char c = 0;
				try {
					c = (char) (Integer.decode("0x" + urlEncoded.substring(ch + 1, ch + 3))).intValue();
				} catch (NumberFormatException e) {
				}
				urlEncoded = urlEncoded.substring(0, ch) + c + urlEncoded.substring(ch + 3);
			}
			// Resuming just after the '%' skips the character that was just decoded, so "%2541"
			// gives "%41", not "A"; an invalid pair such as "%zz" stays unchanged.
			start = ch + 1;
		}
		return urlEncoded;
	}
}
