/*
 * Provides string digests, Base64 and symmetric ciphers. encrypt yields a 32-character lower-case
 * MD5 hex string, and decryptAesWithKey and decrypt cut 16 of those characters to form a 16-byte
 * AES key for decryptAes. The AES methods share CBC with PKCS5 padding and one fixed 16-byte IV,
 * and the DES methods one fixed 8-byte IV, so data round-trips between a pair only when both get
 * the same key. String-to-byte conversions use the platform default charset unless an encoding is
 * passed.
 */
package com.netease.pris.util;

import android.text.TextUtils;

import org.apache.commons.codec.binary.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnctryUtil {
    
    public static String encrypt(String orignal) {
        String target = null;
        try {
        	String urlKey = "";
            // For strings longer than 40 whose 20 characters from index 15 match the fixed marker,
            // only the text from index 39 on is hashed, so such URLs key on their tail; other
            // strings are hashed whole.
            if (orignal.length()> 40 && orignal.charAt(15) == '.'
			             && ".ydstatic.com/image?".equals((orignal.substring(15, 35)))) {  
            urlKey = orignal.substring(39);  
			}else{
				urlKey = orignal;
			}

            // An https prefix becomes http, so both schemes of the same address give one digest.
            if (urlKey.startsWith("https://")) {
                urlKey = "http://" + urlKey.substring("https://".length());
			}

			byte[] keyBuf = urlKey.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] digest = messageDigest.digest(keyBuf);
            BigInteger bigInt = new BigInteger(1, digest);
            target = bigInt.toString(16);

            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a gives 31
            // hex characters and gets one 0 put back in front.
            while (target.length() < 32) 
				target = "0" + target;
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null only if MD5 is unavailable; a null input throws, since only
        // NoSuchAlgorithmException is caught.
        return target;
    }

    public static String sha1Hex(String value) {
        String str = "";
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] digest = sha1.digest(value.getBytes());
            BigInteger bigInt = new BigInteger(1, digest);

            str = bigInt.toString(16);
            // Pads to the 40 hex characters of a SHA-1 digest; any failure leaves the empty
            // string.
            while (str.length() < 40)
				str = "0" + str;
		} catch (Exception e) {
			
		}
        return str;
    }
    
    public static String encodeBase64(String value) {
        return (value == null) ? null : new String(Base64.encodeBase64(value.getBytes()));
    }

    public static String decodeBase64(String value) {
        return (value == null) ? null : new String(Base64.decodeBase64(value.getBytes()));
	
	}
    
    public static String decryptAes(String keyTemp, byte[] bytes) {  
        String value = null;  
    	byte[] iv = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};  
        try {
        	 IvParameterSpec zeroIv = new IvParameterSpec(iv);  
             SecretKeySpec key = new SecretKeySpec(keyTemp.getBytes(), "AES");  
             Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  
             cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);  
             
             // Any failure, such as a key of the wrong length, bad padding or null bytes, is
             // swallowed and yields null.
             value = new String(cipher.doFinal(bytes));  
		} catch (Exception e) {
		}
           
        return value;  
    }
    
    public static String decryptAesWithKey(String uid,String value) {
        String value1 = null;
        byte[] bytes = null;
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(value)) {
            // The first 16 hex characters of the uid's MD5 give a 16-byte AES key; an empty uid or
            // value returns null without decrypting.
            String keyTemp = encrypt(uid).toLowerCase().substring(0, 16);
            bytes = com.netease.util.Base64.decode(value);
            value1 = decryptAes(keyTemp, bytes);
        }
        return value1;
    }
    
    /**
     * Opens an info block sent with its nonce: AES keyed by the upper-case digest of the nonce from
     * character 16 on (the reverse of the ad prompt's encryptInfo), the info Base64 encoded.
     */
    public static String decrypt(String nonce, String info) {
        if (TextUtils.isEmpty(nonce) || TextUtils.isEmpty(info)) {
            return null;
        }
        // Takes the other half of the digest, characters 16 to 31 upper-cased, so for the same
        // input the key differs from decryptAesWithKey's.
        return decryptAes(encrypt(nonce).toUpperCase().substring(16), com.netease.util.Base64.decode(info));
    }

    public static byte[] encryptAes(String keyTemp, String text) {  
        byte[] bytes = null;  
        byte[] iv = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        
        try {  
            IvParameterSpec zeroIv = new IvParameterSpec(iv);  
            SecretKeySpec key = new SecretKeySpec(keyTemp.getBytes(), "AES");  
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  
            cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);  
            byte[] encryptedBytes = cipher.doFinal(text.getBytes());  
            bytes = encryptedBytes;  
        } catch (Exception e) {  
        	
        }  
        // Null when any exception occurs, for example a key of the wrong length.
        return bytes;  
    }
    
    public static byte[] encryptDes(String data, String encoding, String key){
        try {
            byte[] iv = new byte[]{1,2,3,4,5,6,7,8};
            String Algorithm = "DES/CBC/PKCS5Padding"; // 加密算法
            
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
            
            Cipher cipher = Cipher.getInstance(Algorithm);
            
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
            // The plaintext is encoded with the given charset; any failure, including an unknown
            // encoding, prints the trace and returns null.
            byte[] encode = cipher.doFinal(data.getBytes(encoding));
            
            return encode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String decryptDes(byte[] data, String encoding, String key) {
    	try {
            byte[] iv = new byte[]{1,2,3,4,5,6,7,8};
            
            String Algorithm = "DES/CBC/PKCS5Padding"; // 加密算法
            IvParameterSpec zeroIv = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance(Algorithm);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
            byte[] encode = cipher.doFinal(data);
            return new String(encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}
}
