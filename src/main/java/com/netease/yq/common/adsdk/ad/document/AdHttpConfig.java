/*
 * Shared HTTP settings for ad requests: common and extra parameter maps and a base URL, all
 * guarded by one static lock, plus a flag that limits requests to Wi-Fi. Getters hand out copies,
 * so changes to the returned maps do not reach the stored ones.
 */
package com.netease.yq.common.adsdk.ad.document;

import com.netease.yq.common.adsdk.ad.tool.DeviceInfo;
import com.netease.yq.common.adsdk.ad.tool.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * {@link AdConfig}的http参数配置情况
 */
public class AdHttpConfig {

	/** 基础参数设置. */
	public static HashMap<String, String> commonParams = null;

	/** 额外参数设置. */
	public static HashMap<String, String> extraParams = null;

	/** 基础地址. */
	public static String baseUrl = null;

	/** 互斥锁. */
	public static Object lock = new Object();

	/** 参数加载状态. */
	public static boolean paramsLoaded = false;

	public static boolean debugMode = false;

	/**
	 * 为true时仅在设备处于WiFi时允许
	 */
	public static boolean useDeviceCheck = false;

	/**
	 * 设置基础参数，只保留键值均不为空的参数项
	 *
	 * @param c
	 *            新的基础参数
	 */
	public static void setCommonParams(HashMap<String, String> c) {
		synchronized (lock) {
			// The existing map is cleared and refilled rather than replaced. c must be non-null,
			// and entries with an empty key or value are dropped, so {"a":"1","b":""} stores only
			// a=1.
			if (commonParams == null) {
				commonParams = new HashMap<String, String>();
			}
			commonParams.clear();
			copyValidEntries(c, commonParams);
			paramsLoaded = true;
		}

	}

	/**
	 * 复制键值不为空的参数项
	 *
	 * @param src
	 *            源参数配置
	 * @param dst
	 *            目标参数配置
	 */
	private static void copyValidEntries(HashMap<String, String> src,
			HashMap<String, String> dst) {
		for (Map.Entry<String, String> e : src.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			if (Tools.isEmpty(key) || Tools.isEmpty(value)) {
				continue;
			}
			dst.put(key, value);
		}
	}

	/**
	 * 获取当前基础参数配置.
	 *
	 * @return HashMap <String, String>
	 */
	public static HashMap<String, String> getCommonParams() {
		synchronized (lock) {
			// Returns null before setCommonParams first runs; otherwise it returns a copy.
			HashMap<String, String> ret = null;
			if (commonParams != null) {
				ret = new HashMap<String, String>();
				ret.putAll(commonParams);
			}
			return ret;
		}
	}

	/**
	 * 获取额外配置参数.
	 *
	 * @return HashMap <String, String>
	 */
	public static HashMap<String, String> getExtraParams() {
		synchronized (lock) {
			HashMap<String, String> ret = null;
			if (extraParams != null) {
				ret = new HashMap<String, String>();
				ret.putAll(extraParams);
			}
			return ret;
		}
	}

	/**
	 * 获取基础地址.
	 *
	 * @return String
	 */
	public static String getBaseUrl() {
		synchronized (lock) {
			return baseUrl != null ? new String(baseUrl) : null;
		}
	}

	/**
	 * 设置基础地址，缺少协议时补http://，并保证以/结尾.
	 *
	 * @param url
	 *            the new base url
	 */
	public static void setBaseUrl(String url) {
		StringBuffer sb = new StringBuffer();
		if (!url.contains("http://") && !url.contains("https://")) {
			sb.append("http://");
		}
		sb.append(url);
		if (url.charAt(url.length() - 1) != '/') {
			sb.append("/");
		}
		// The string is built outside the lock; only the assignment is guarded.
		synchronized (lock) {
			baseUrl = sb.toString();
		}
	}

	/**
	 * Checks if is device allowed.
	 *
	 * @return true, if is device allowed
	 */
	public static boolean isDeviceAllowed() {
		if (useDeviceCheck) {

			return DeviceInfo.isWifiActive();
		}
		return true;
	}

}
