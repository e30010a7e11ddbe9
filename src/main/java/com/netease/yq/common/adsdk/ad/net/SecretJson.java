/*
 * Encrypts a string for transport. The text is compressed with DevZip or encoded as UTF-8, then
 * encrypted with AES in ECB mode with PKCS5 padding, then Base64 encoded. The 16-byte key is
 * rebuilt on every call by passing a fixed byte table through util.decodeBytes. Null or empty
 * input, and any exception, return null.
 */
package com.netease.yq.common.adsdk.ad.net;

import com.netease.yq.common.adsdk.ad.tool.Base64;
import com.netease.yq.common.adsdk.ad.tool.DevZip;
import com.netease.yq.common.adsdk.ad.tool.util;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecretJson
{
	static Random ran=new Random();
	public static String encrypt(String body,boolean zip) {
		if (body == null || body.length() == 0) {
			return null;
		}
		try {
			Cipher enCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			enCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(buildKey(),
					"AES"));
			
			byte[] entity = zip?DevZip.compress(body):body.getBytes("utf-8");

			return Base64.encode(enCipher.doFinal(entity));
		} catch (Exception epe) {
			epe.printStackTrace();
		}

		return null;
	}
	private static byte[] buildKey() {
		byte[] bytes=new byte[16];
		
		// placeholder key material
		byte[] k2=new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		util.decodeBytes(k2, bytes, 16);
		return bytes;
	}
	
	
	// placeholder key material
	public static byte[] key= new byte[]{0,0,0,0,0,0,0,0};
}
