/*
 * Builds requests for the app's own server. Relative urls are prefixed with the server base, and
 * gzip is asked for by default. createAuthHeader answers a server challenge with either a PRIS
 * digest credential or a Basic one. getDefaultHeaders hands out a set of identity header values
 * that are built from the app context on first use and then reused for the life of the process.
 * The pid value is the exception: clearPidCache drops it so that the next call builds it again.
 */
package com.netease.framework.http;

import android.content.Context;
import android.webkit.URLUtil;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.util.Base64;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class PrisHttpRequest extends THttpRequest {
	/**
	 * These are per-process caches for the default header values, and null means not yet built.
	 */
	private static String pidCache = null;
	private static String userAgentCache = null;
	private static String prisAgentCache = null;
	private static String versionCache = null;
	private static String mntCache = null;

	/**
	 * Joins the device id, the encrypted lower-case device id and the channel as "(a;b;c)". A null
	 * part becomes an empty field, so the brackets and separators are always present.
	 */
	private static String getPidHeader() {
		if (pidCache == null) {
			Context ctx = ContextUtil.getContext();

			String device = PhoneUtil.getDeviceId2(ctx);
			String deviceId = PhoneUtil.getDeviceIdLower(ctx);
			String channel = Util.getWalleChannel(ctx);

			if (device == null)
				device = "";

			if (deviceId == null)
				deviceId = "";

			if (channel == null)
				channel = "";

			deviceId = EnctryUtil.encrypt(deviceId);
			pidCache = String.format("(%s;%s;%s)", device, deviceId, channel);
		}
		return pidCache;
	}

	/**
	 * Makes getPidHeader build its value again on its next call instead of returning the stored
	 * one.
	 */
	public static void clearPidCache() {
		pidCache = null;
	}

	private static String getUserAgent() {
		if (userAgentCache == null) {
			Context ctx = ContextUtil.getContext();
			userAgentCache = "Pris/" + AndroidUtil.getTrimmedVersionName(ctx);
		}
		return userAgentCache;
	}

	private static String getPrisUserAgent() {
		if (prisAgentCache == null) {
			Context ctx = ContextUtil.getContext();
			prisAgentCache = String.format("PRIS/%s (%s; android; %s; %s; android) %s",
					                       AndroidUtil.getAppVersionWithBuild(ctx),
								           PhoneUtil.getScreenSizeText(ctx),
								           VersionUtils.getSystemVersion(),
								           PhoneUtil.getLocaleTag(ctx),
								           "1.4.1");
		}
		return prisAgentCache;
	}

	private static String getVersionHeader() {
		Context ctx = ContextUtil.getContext();
		// With no context yet, nothing is cached and null is returned. X-Ver then maps to null,
		// and the lookup is tried again on the next call.
		if (versionCache == null && ctx != null)
			versionCache = String.valueOf(AndroidUtil.getBuildNumber(ctx));
		return versionCache;
	}

	private static String getMntHeader() {
		if (mntCache == null) {
			Context ctx = ContextUtil.getContext();
			mntCache = String.valueOf(AndroidUtil.getOperatorType(ctx));
		}
		return mntCache;
	}

	/**
	 * Returns a new map on each call, so a caller can change it without affecting later calls;
	 * only the five values come from the caches.
	 */
	public static HashMap<String, String> getDefaultHeaders() {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("User-Agent", getUserAgent());
		result.put("X-User-Agent", getPrisUserAgent());
		result.put("X-Pid", getPidHeader());
		result.put("X-Ver", getVersionHeader());
		result.put("X-Mnt", getMntHeader());

		return result;
	}

	public PrisHttpRequest(String url) {
		this(url, THttpMethod.GET);
	}

	public PrisHttpRequest(String url, THttpMethod method) {
		this(url, method, true);
	}

	/**
	 * Anything isNetworkUrl rejects is treated as a path on the server base, so "book/1" becomes
	 * easyreadUrl + "book/1". An absolute http or https url is kept as given.
	 */
	public PrisHttpRequest(String url, THttpMethod requestMethod, boolean enableGzip) {
		super(!PrisHttpRequest.isNetworkUrl(url) ? (PRISProtocolconstant.easyreadUrl + url) : url,
				requestMethod);

		if(enableGzip) {
			addHeader("Accept-Encoding", "gzip,deflate");
		}
	}


	public static boolean isHttpUrl(String url) {
		return (url != null && url.length() > 6 && url.substring(0, 7).equalsIgnoreCase("http://"));
	}

	public static boolean isHttpsUrl(String url) {
		return (url != null && url.length() > 7 && url.substring(0, 8).equalsIgnoreCase("https://"));
	}

	public static boolean isNetworkUrl(String url) {
		boolean ret = false;
		try {
			ret = URLUtil.isNetworkUrl(url);
		} catch (Exception | Error er) {
			if (url == null || url.length() == 0) {
				return false;
			}
			return (isHttpUrl(url) || isHttpsUrl(url));
		}

		return ret;
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	/**
	 * Empty credentials and account type 0 are the values createAuthHeader works with unless these
	 * methods are overridden.
	 */
	public String getUsername() {
		return "";
	}

	public String getPassword() {
		return "";
	}

	public int getAccountType() {
		return 0;
	}

	@Override
	public THttpHeader createAuthHeader(HttpResponse response) {
		String username = getUsername();
		String password = getPassword();
		int accountType = getAccountType();
		// The PRIS challenge is tried first. The Basic challenge is looked at only if this header
		// is absent, has no value or does not match, or if building the answer throws.
		Header authHeader = response.getFirstHeader("PRIS-WWW-Authenticate");
		if (authHeader != null && authHeader.getValue() != null) {
			// realm must come before nonce; for example, Digest realm="r", nonce="n" gives realm r
			// and nonce n.
			Pattern pattern = Pattern.compile("Digest\\s*realm=\"([^\"]+)\".*nonce=\"([^\"]+)\"");
			Matcher matcher = pattern.matcher(authHeader.getValue());
			if (matcher.find()) {
				String realm = matcher.group(1);
				String nonce = matcher.group(2);
				try {
					String enctry;
					switch (accountType) {
					// These account types send the password unchanged as the response.
					case -1:
					case 2:
					case 3:
					case 5:
					case 40:
						enctry = password;
						break;
					case 0:
					case 1:
						// Types 0 and 1 send Base64(MD5(username:realm:nonce) XOR MD5(password)).
						// Both digests are 16 bytes, so the XOR pairs them byte by byte over equal
						// lengths.
						MessageDigest md = MessageDigest.getInstance("MD5");
						byte[] employ = md.digest((username + ":" + realm + ":" + nonce).getBytes());
						byte[] ruler = md.digest(password.getBytes());
						byte[] pass = new byte[employ.length];
						for (int i = 0; i < employ.length; i++)
							pass[i] = (byte)(employ[i] ^ ruler[i]);
						enctry = new String(Base64.encode(pass));
						break;
					default:
						// For any other account type, the response field carries the text null.
						enctry = null;
					}
					return new THttpHeader("PRIS-Authorization",
							"Digest username=\"" + username + "\""
									+ ", realm=\"" + realm + "\""
									+ ", nonce=\"" + nonce + "\""
									+ ", response=\"" + enctry + "\""
									+ ", accountType=\"" + accountType + "\"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// For the Basic fallback, Authorization carries "Basic " plus Base64 of username:password.
		if (response.getFirstHeader("WWW-Authenticate") != null) {
			password = "Basic " + EnctryUtil.encodeBase64(username + ":" + password);
			return new THttpHeader("Authorization", password);
		}
		// With neither challenge present, the base class returns null.
		return super.createAuthHeader(response);
	}

}
