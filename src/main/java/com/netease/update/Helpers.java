/*
 * Static helpers for the update flow. They hash a download with MD5, test connectivity, build GET
 * requests to the upgrade URL with device and app details as query parameters, and turn a parsed
 * UpdateDesc into a Bundle. toBundle trims leading zeros from the server's md5, so it has the same
 * form as the hex string computeMd5 produces.
 */
package com.netease.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.DebugConstant;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.service.pris.PRISService;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Helpers {
	public static final String cacheDir = CacheManagerEx.getExternalRoot();
	public static int cachedVersionCode = -1;
	
	/**
	 * Reads the stream to its end in 1024-byte chunks. It returns null for a null stream or any
	 * read or digest failure, and does not close the stream.
	 */
	public static String computeMd5(InputStream inputStream) {
		String ret = null;
		if (inputStream != null) {
			byte[] buf = new byte[1024];
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");

				while (true) {
					int n = inputStream.read(buf, 0, buf.length);
					if (n == -1) {
						break;
					}
					digest.update(buf, 0, n);
				}
			} catch (Exception e) {
				NTLog.d("Helper", "get md5 failed."); 
				e.printStackTrace();
				return ret;
			}

			// BigInteger's hex form drops leading zeros, so a digest starting 0x0a gives a
			// 31-character string that starts with "a".
			BigInteger hash = new BigInteger(1, digest.digest());
			ret = hash.toString(16);
		}
        return ret;
	}
	
	/**
	 * For example, "00ab" gives "ab". Null or empty input returns null, and so does an all-zero
	 * string such as "000", because firstNonZeroIndex returns -1.
	 */
	public static String trimLeadingZeros(String s) {
		String ret = null;
		if(!TextUtils.isEmpty(s)){
			int trimIndex = firstNonZeroIndex(s);
			if(trimIndex >= 0 && trimIndex <= s.length()){
				ret = s.substring(trimIndex);
			}
		}
		return ret;
	}

	private static int firstNonZeroIndex(String s) {
		if(!TextUtils.isEmpty(s)){
			for(int i = 0; i < s.length(); i++){
				if(s.charAt(i) != '0'){
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED, and false if the manager or the
	 * network list is missing.
	 */
	public static boolean isNetworkAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = null;
        if (manager == null) {
        	NTLog.warn("Helper", "couldn't get connectivity manager");
         } else {
 			infos = manager.getAllNetworkInfo();
 			if (infos != null) {
 				for (int i = 0; i < infos.length; i++) {
 	                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
 	                	NTLog.info("Helper", "network is available");
 	                    ret = true;
 	                    return ret;
 	                }
 	            }
 			}
         }
        NTLog.info("Helper", "network is not available");
        return ret;
    }
	
	/**
	 * The parameters are URL-encoded as UTF-8 and joined with "?" or "&", depending on whether the
	 * base URL already has a query.
	 */
	private static String buildUpdateUrl(Context context, String plugin, int pluginVersion) {
		String baseUrl = PRISConfig.getUpgradeUrl();
		List<NameValuePair> list = new LinkedList<NameValuePair>();
		list.add(new BasicNameValuePair("_product", "PRIS"));
		list.add(new BasicNameValuePair("_pf", "android"));
		list.add(new BasicNameValuePair("_sdk", String.valueOf(VersionUtils.getSdkVersion())));
		// If any lookup in this block throws, the parameters after it in the block are dropped,
		// but the request is still built with the rest.
		try {
			String did = PhoneUtil.getDeviceId2(context);
			list.add(new BasicNameValuePair("_did", did));
			String uid = PRISService.getInstance().getResolvedAccount();
			list.add(new BasicNameValuePair("_uid", uid));
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			list.add(new BasicNameValuePair("_pv", packageInfo.versionName));
			list.add(new BasicNameValuePair("_expv", String.valueOf(DebugConstant.expv)));
		} catch (Exception e) {}
		// The plugin name and version are added only for a plugin check; a null plugin means the
		// app itself is checked.
		if (plugin != null) {
			list.add(new BasicNameValuePair("_plug", plugin));
			list.add(new BasicNameValuePair("_plugver", String.valueOf(pluginVersion)));
		}
		list.add(new BasicNameValuePair("_mid", Util.getWalleChannel(context)));
		list.add(new BasicNameValuePair("_model", Build.MODEL));
		list.add(new BasicNameValuePair("_res", AndroidUtil.getScreenSize(context)));
		String paramString = URLEncodedUtils.format(list, "utf-8");
		int i = baseUrl.indexOf('?');
		if (i < 0) {
			return baseUrl + "?" + paramString;
		} else {
			return baseUrl + "&" + paramString;
		}
	}
	
	public static THttpRequest createUpdateRequest(Context context, String plugin, int pluginVersion) {
		return new THttpRequest(buildUpdateUrl(context, plugin, pluginVersion), THttpMethod.GET);
	}
	
	/**
	 * Same URL scheme as buildUpdateUrl, but for a different product with a fixed version of
	 * "1.0.0" and fewer parameters.
	 */
	private static String buildEasyeyeUrl(Context context) {
		String baseUrl = PRISConfig.getUpgradeUrl();
		List<NameValuePair> list = new LinkedList<NameValuePair>();
		list.add(new BasicNameValuePair("_product", "easyeye"));
		list.add(new BasicNameValuePair("_pf", "android"));
		list.add(new BasicNameValuePair("_sdk", String.valueOf(VersionUtils.getSdkVersion())));
		String did = PhoneUtil.getDeviceId2(context);
		list.add(new BasicNameValuePair("_did", did));
		list.add(new BasicNameValuePair("_pv", "1.0.0"));
		list.add(new BasicNameValuePair("_model", Build.MODEL));
		list.add(new BasicNameValuePair("_res", AndroidUtil.getScreenSize(context)));
		String paramString = URLEncodedUtils.format(list, "utf-8");
		int i = baseUrl.indexOf('?');
		if (i < 0) {
			return baseUrl + "?" + paramString;
		} else {
			return baseUrl + "&" + paramString;
		}
	}
	
	public static THttpRequest createEasyeyeRequest(Context context) {
		return new THttpRequest(buildEasyeyeUrl(context), THttpMethod.GET);
	}
	
	/**
	 * Returns null for a null UpdateDesc. Otherwise location must be non-null, since its last path
	 * segment is used for the name.
	 */
	public static Bundle toBundle(UpdateDesc ud) {
		Bundle ret = null;
		if (ud != null) {
			ret = new Bundle();
			ret.putString("version", ud.getVersion());
			ret.putInt("expv", ud.getExpv());
			ret.putString("location", ud.getLocation());
			ret.putString("size", ud.getSize());
			// Trimmed so it has the form that computeMd5's BigInteger hex string produces.
			ret.putString("md5", trimLeadingZeros(ud.getMd5()));
			ret.putStringArrayList("function", ud.getFunctionList());
			ret.putStringArrayList("bugfix", ud.getBugfixList());
			ret.putStringArrayList("others", ud.getOthersList());
			String name = ud.getName();
			String location = ud.getLocation();
			// The name comes from the file in the URL, without its extension: ".../pris_5.2.apk"
			// gives "pris_5.2". Without a '/' after position 0, the parsed name is kept.
			int lastIndex = location.lastIndexOf("/");
			if(lastIndex > 0){
				name = location.substring(lastIndex + 1);
				lastIndex = name.lastIndexOf(".");
				if(lastIndex > 0){
					name = name.substring(0, lastIndex);
				}
			}
			
			ret.putString("name", name);
		}
		return ret;
	}
}
