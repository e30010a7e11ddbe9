/*
 * Derives a device identifier from the IMEI, the Android ID, the MAC address from DeviceInfo and
 * the device model. These are joined into one string and hashed with SHA into a hex string. The
 * IMEI is read only when READ_PHONE_STATE is granted; otherwise it contributes an empty string.
 */
package com.netease.ad.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DAUUID {
	/**
	 * 获取UDID
	 */
	public static String getUDID(Context context) {
		String imei = getIMEI(context);
		String strAndroid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ID, or one equal to INVALID_ANDROID_ID after lowercasing, contributes nothing to
		// the hash input.
		if (strAndroid == null || strAndroid.toLowerCase().equals(INVALID_ANDROID_ID)) {
			strAndroid = "";
		}
		return SHA(imei + strAndroid + DeviceInfo.getMacAddress() + getModel());
	}

	public static String getIMEI(Context context) {
		String DEVICE_ID = "";
		if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			DEVICE_ID = tm.getDeviceId();
		}
		return DEVICE_ID;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public final static String INVALID_ANDROID_ID = "9774d56d682e549c";

	/**
	 * SHA摘要，以十六进制字符串返回
	 */
	static String SHA(String encryptUUID) {
		MessageDigest sha1;
		try {
			sha1 = MessageDigest.getInstance("SHA");
			byte[] key = sha1.digest(encryptUUID.getBytes("UTF-8"));
			BigInteger bi = new BigInteger(1, key);
			// BigInteger drops leading zero digits, so a digest whose first byte is 0x0F yields 39
			// hex characters instead of 40.
			return bi.toString(16);
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, so callers of getUDID get a
			// RuntimeException rather than a fallback value.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
