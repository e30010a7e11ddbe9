/*
 * Stand-in for com.twmacinta.util.MD5 (the "Fast MD5" library), written over
 * java.security.MessageDigest with only the members the app calls.
 */
package com.twmacinta.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Lower-case hex of the bytes. */
	public static String asHex(byte[] hash) {
		char[] out = new char[hash.length * 2];
		for (int i = 0; i < hash.length; i++) {
			out[i * 2] = HEX[(hash[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[hash[i] & 0xf];
		}
		return new String(out);
	}

	/** MD5 of the whole file. */
	public static byte[] getHash(File file) throws IOException {
		return getHash(file, 0, file.length());
	}

	/** MD5 of length bytes of the file from offset. */
	public static byte[] getHash(File file, long offset, long length) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(offset);
			byte[] buffer = new byte[64 * 1024];
			long left = length;
			while (left > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					break;
				}
				digest.update(buffer, 0, n);
				left -= n;
			}
		} finally {
			in.close();
		}
		return digest.digest();
	}
}
