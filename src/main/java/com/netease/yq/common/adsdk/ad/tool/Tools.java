/*
 * Static helpers shared by the ad code: string checks, URL extension parsing, dp-to-pixel
 * conversion, hex digests, stream and stack-trace capture, and string preferences. The preference
 * methods reach SharedPreferences through the context held by AdManager's singleton; when that
 * singleton or its context is null they do nothing or return "". getIntPref and putIntPref add int
 * conversion on top of getPref and putPref. The digest methods share toHex and return their input
 * unchanged when hashing fails.
 */
package com.netease.yq.common.adsdk.ad.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.yq.common.adsdk.ad.AdManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Tools {

    public static String getExt(String url) {
        if (url == null) {
            return "";
        }
        String[] parts = url.split("\\.");
        if (parts != null && parts.length > 0) {
            String ext = parts[parts.length - 1];
            int queryIndex = ext.indexOf("?");
            if (queryIndex != -1) {
                ext = ext.substring(0, queryIndex);
            }
            if (ext.length() < 10 && ext.length() >= 1) {
                return ext;
            }
            AppLog.warn("getExt error:" + url);
        }
        return "";
    }

    public static int dipToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * metrics.density + 0.5f);
    }
    
    public static String nullIfEmpty(String str) {
    	if (str == null || str.length() == 0) {
    		return null;
    	}
		return str;
	}
    
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns 0 when the value is missing or not an integer. In that case getPref yields "" or
     * other text, and parseInt throws the caught NumberFormatException. Surrounding spaces are
     * allowed because of trim.
     */
    public static int getIntPref(String key, String name){
       String p = getPref(key,name);
       try{
    	   return Integer.parseInt(p.trim());
       }
       catch(NumberFormatException e)
       {
    	  AppLog.error("NumberFormatException excep", e);
       }
       return 0;
    }

    public static void putIntPref(String key, String name, int value){
        try{
        	putPref(key,name, Integer.toString(value));
        }
        catch(Exception e){

        }
    }
    
    public static void putPref(String key, String name, String value){
        if (AdManager.getInstance() == null || AdManager.getInstance().getContext() == null) return;
        SharedPreferences sharedPreferences = AdManager.getInstance().getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        // commit writes synchronously and blocks the caller. putPrefAsync below uses apply, which
        // returns at once and writes in the background.
        editor.commit();
    }

    public static void putPrefAsync(String key, String name, String value) {
        if (AdManager.getInstance() == null || AdManager.getInstance().getContext() == null) return;
        SharedPreferences sharedPreferences = AdManager.getInstance().getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static String getPref(String key, String name){
        if (AdManager.getInstance() == null || AdManager.getInstance().getContext() == null) return "";
        SharedPreferences sharedPreferences = AdManager.getInstance().getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPreferences.getString(name, "");
    }

    /**
     * Encodes content with the platform default charset and returns 32 lowercase hex digits.
     * md5Digest performs the same steps.
     */
    public  static String md5(String content){
    	String md5_digest = content;
        try {
	      MessageDigest digest = MessageDigest.getInstance("MD5");
	      digest.reset();
	      digest.update(content.getBytes());
	      md5_digest = toHex(digest.digest());
	    } catch (Exception e) {
	    	
	    }
	    return md5_digest;
    }

    public  static String md5Digest(String content){
    	String md5_digest = content;
        try{
	      MessageDigest digest = MessageDigest.getInstance("MD5");
	      digest.reset();
	      digest.update(content.getBytes());
	      md5_digest = toHex(digest.digest());
        }catch (Exception e){
        }
	    return md5_digest;
    }

    public  static String sha1(String content){
    	String sha1_digest = content;
        try{
	      MessageDigest digest = MessageDigest.getInstance("sha1");
	      digest.reset();
	      digest.update(content.getBytes());
	      sha1_digest = toHex(digest.digest());
        }catch (Exception e){
	    
        }
	    return sha1_digest;
    }
    
    private static String toHex(byte[] digest) {
    	StringBuilder hex = new StringBuilder();
    	for(byte d:digest) {
    		// Masking with 0xff maps a negative byte into 0..255, and the loop pads to two digits,
    		// so -1 gives "ff" and 10 gives "0a".
    		String dh = Integer.toHexString((int) d & 0xff);
    		while (dh.length() < 2) {
    			dh = "0" + dh;
    		}
    		hex.append(dh);
    	}
    	return hex.toString();
    }
    
    /**
     * Reads 512-byte chunks until read reports no more bytes. Returns null for a null stream, an
     * IOException or an OutOfMemoryError. The stream is not closed here, so the caller still has
     * to close it.
     */
    public static byte[] readStream(InputStream inStream) {
    	if (inStream == null) {
    		return null;
    	}
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	byte[] buffer = new byte[512];
    	byte[] data = null; 
    	int len = 0; 
    	try {
    		while ( ( len = inStream.read(buffer , 0 , 512)) > 0 ) {
    			outStream.write(buffer, 0, len);
    		}
    		data = outStream.toByteArray();
    	}catch(IOException e) { 
		}catch(OutOfMemoryError e) {		
		}
    	return data;
    }

    /**
     * Joins only the stack frames, each followed by "\n". The throwable's type and message are
     * left out.
     */
    public static String getStackTraceString(Throwable th) {
        if (th == null || th.getStackTrace() == null) {
            return null;
        }

        StackTraceElement[] stackArry = th.getStackTrace();
        String stackStr = "";
        if (stackArry != null) {
            for (StackTraceElement element : stackArry) {
                stackStr += element.toString();
                stackStr += "\n";
            }
        }
        return stackStr;
    }
    
}
