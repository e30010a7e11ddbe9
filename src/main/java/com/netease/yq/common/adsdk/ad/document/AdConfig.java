/*
 * Process-wide static settings for the ad SDK. Callers set the app id, user URS, location, screen
 * density and blog info, and the SDK reads them back. buildRequestBody gathers these with device,
 * network, screen and advertising-id values from DeviceInfo, AdManager and the SDK config into one
 * JSON object, logs it, and returns it encrypted by SecretJson. Latitude and longitude fall back
 * to values cached in the tracking library's shared preferences, and the URS is held only in
 * encrypted form.
 */
package com.netease.yq.common.adsdk.ad.document;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.mma.mobile.tracking.util.CommonUtil;
import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.net.SecretJson;
import com.netease.yq.common.adsdk.ad.tool.AdOlderLog;
import com.netease.yq.common.adsdk.ad.tool.DeviceInfo;
import com.netease.yq.common.adsdk.ad.tool.Tools;
import com.netease.yq.common.adsdk.ad.tool.util;
import com.netease.yq.common.adsdk.ad.util.AdRomUtils;
import com.netease.yq.common.adsdk.ad.util.HuaweiUtil;
import com.netease.yq.common.adsdk.ad.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

	/**
	 * 平台-安卓
	 */
	public static String platform = "android";

	public static String sessionKey = "";

	/**
	 * 当前使用的SDK版本
	 */
	public static final String sdkVersion = AdManager.getSdkVersion();

	private static long gpsTimestamp;
	/**
	 * 当前APP ID
	 */
	private static String app;

	private static String sessionToken = "";

	private static String trackingKey;

	private static String blogName;
	private static String blogId;

	/**
	 * 经度
	 */
	private static String longitude = "";

	/**
	 * 纬度
	 */
	private static String latitude = "";

	private static int loaType;

	/**
	 * 当前APP加密后用户ID
	 */
	private static String encryptedUrs = "";

	/**
	 * 分辨率 ldpi 120 mdpi 160 hdpi 240
	 */
	static int density = 240;

	/**
	 * 调试模式
	 */
	private static boolean debugEnabled;

	private static boolean initialized;

	private static String mediaId;

	public static String extraInfo = "";

	/**
	 * 登录URS与应用渠道的存储键名
	 */
	public static String loginUrsKey = "ad_loginURS";
	public static String appChannelKey = "ad_appChannel";

	public static String getApp() {
		return app;
	}

	/** The ad cache folder of this app: "_" and the app id, or nothing before the app is known. */
	public static String getCacheDirSuffix() {
		return Tools.isEmpty(app) ? "" : "_" + app;
	}

	public static String getMediaId() {
		return mediaId;
	}

	/**
	 * 获取纬度，为空时从本地缓存读取
	 */
	public static String getLatitude() {
		// An empty cached value is refilled from the "gps_latitude" entry of the
		// "cn.com.mma.mobile.tracking.other" preferences. Once non-empty, it is returned without
		// reading the preferences again.
		if (TextUtils.isEmpty(latitude)) {
			String tempLatitude = SharedPreferencedUtil.getString(AdManager.getInstance().getContext(), "cn.com.mma.mobile.tracking.other", "gps_latitude");
			if (!TextUtils.isEmpty(tempLatitude)) {
				latitude = tempLatitude;
			}
		}
		return latitude;
	}

	public static String getLongitude() {

		// Same fallback as getLatitude, using the "gps_longitude" entry.
		if (TextUtils.isEmpty(longitude)) {
			String tempLongitude = SharedPreferencedUtil.getString(AdManager.getInstance().getContext(), "cn.com.mma.mobile.tracking.other", "gps_longitude");
			if (!TextUtils.isEmpty(tempLongitude)) {
				longitude = tempLongitude;
			}
		}

		return longitude;
	}

	/**
	 * 获取解密后的用户URS
	 */
	public static String getUrs() {
		// An empty stored value means no user is set, so decryption is skipped and "" is returned.
		if (Tools.isEmpty(encryptedUrs)) {
			return "";
		}
		return util.decrypt(encryptedUrs);
	}

	/**
	 * 创建用于上报的加密Json数据
	 */
	public static String buildRequestBody() {
		// Stays empty if building the JSON throws JSONException, so callers get "" rather than a
		// partial body.
		String result = "";

		String longitude = getLongitude();
		String latitude = getLatitude();

		JSONObject obj = new JSONObject();
		try {
			obj.put("app", getApp());
			obj.put("urs", getUrs());
			obj.put("imei", DeviceInfo.getReservedValue2());
			obj.put("sdkVersion", AdManager.getSdkVersion());
			obj.put("mac", DeviceInfo.getReservedValue4());
			WifiInfo wfInfo = DeviceInfo.getWifiInfo();
			obj.put("network_status", DeviceInfo.getNetworkType());
			obj.put("android_id", getAndroidId());

			// bssid is added only when the Wi-Fi info and its BSSID are both present.
			if (wfInfo != null && wfInfo.getBSSID() != null) {
				obj.put("bssid", wfInfo.getBSSID());
			}

			// Location fields are sent only as a set, and only when both coordinates are
			// non-empty. With latitude "30.1" and longitude "", none of la, lo, gps_timestamp or
			// loa_type is written.
			if (longitude != null && longitude.length() > 0 && latitude != null
					&& latitude.length() > 0) {
				obj.put("la", getLatitude());
				obj.put("lo", getLongitude());
				obj.put("gps_timestamp", gpsTimestamp);
				obj.put("loa_type", getLoaType());
			}

			obj.put("ua", AdManager.getInstance().getUserAgent());
			obj.put("ip", DeviceInfo.getIpAddress());
			obj.put("os", "android");
			obj.put("osv", DeviceInfo.getOsVersion());
			obj.put("devicetype", "phone");
			obj.put("imei_md5", CommonUtil.md5(DeviceInfo.getReservedValue2()));
			obj.put("imei_sha1", Tools.sha1(DeviceInfo.getReservedValue2()));
			obj.put("androidid_sha1", Tools.sha1(getAndroidId()));
			obj.put("make", DeviceInfo.getManufacturer());
			obj.put("model", DeviceInfo.getModel());
			// 刷新网络状态
			obj.put("connectiontype", DeviceInfo.getNetworkType());
			String simOperator = DeviceInfo.getSimOperatorCodeV2();
			obj.put("carrier", simOperator);

			obj.put("appstoreVersion", "" + SystemUtil.getAppStoreVersion(AdManager.getInstance().getContext()));
			obj.put("appVer", DeviceInfo.getAppVersionName());
			obj.put("appVersion", DeviceInfo.getAppVersionCode());
			obj.put("av", Build.VERSION.SDK_INT);
			obj.put("sysVersion", SystemUtil.getSystemName());
			// 添加OAID,谷歌的ID,VAID
			obj.put("oaid", YQAdSdk.sdkConfig.getOaid());
			obj.put("vaid", YQAdSdk.sdkConfig.getVAID());
			obj.put("aaid", YQAdSdk.sdkConfig.getVAID());
			obj.put("deviceid", DeviceInfo.getCustomInfo());
			// The Huawei store and HMS versions are added only on EMUI devices, after HuaweiUtil
			// is initialized with the SDK context.
			if (AdRomUtils.isEmui()) {
				HuaweiUtil.init(AdManager.getInstance().getContext());
				obj.put("huaweiAgVersion", HuaweiUtil.getAppMarketVersion());
				obj.put("hmsCoreVersion", HuaweiUtil.getHwidVersion());
			}
			obj.put("ppi", DeviceInfo.getScreenDensityDpi());
			obj.put("pxratio", DeviceInfo.getScreenDensity());
			obj.put("netImsi", DeviceInfo.getReservedValue3());
			obj.put("manufacturer", Build.MANUFACTURER);

			obj.put("boot_mark", AdManager.getInstance().getBootMark());
			obj.put("update_mark", AdManager.getInstance().getUpdateMark());

			// Values from setBlogInfo take priority. When empty, they are filled from the SDK
			// config and kept for later bodies, and a null result is simply left out of the JSON.
			if(TextUtils.isEmpty(blogName)){
				if(YQAdSdk.sdkConfig != null) {
					blogName = YQAdSdk.sdkConfig.getVersionName();
				}
			}
			if(blogName != null){
				obj.put("blogName", blogName);
			}

			if(TextUtils.isEmpty(blogId)){
				if(YQAdSdk.sdkConfig != null) {
					blogId = YQAdSdk.sdkConfig.getUserId();
				}
			}
			if(blogId != null){
				obj.put("blogId", blogId);
			}

			// 设配横纵向比例
			obj.put("width", AdManager.getInstance().screenWidth);
			obj.put("height",AdManager.getInstance().screenHeight);

			AdOlderLog.log("NeteaseAdSdk", obj.toString());

			result = SecretJson.encrypt(obj.toString(), false);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 设置调试模式及当前分辨率
	 */
	public static void configureDisplay(boolean debug, Context context) {
		// Also replaces the default density of 240 with the real densityDpi of the given context's
		// display.
		debugEnabled = debug;
		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		density = metrics.densityDpi;
	}

	/**
	 * 设置当前blogName，blogId
	 */
	public static void setBlogInfo(String blogName, String blogId) {
		AdConfig.blogName = blogName;
		AdConfig.blogId = blogId;
	}

	/**
	 * 设置用户URS，加密后保存
	 */
	public static void setUrs(String ursName) {
		// Null or empty input clears the stored URS, so getUrs then returns "".
		if (Tools.isEmpty(ursName)) {
			encryptedUrs = "";
		} else {
			encryptedUrs = util.encrypt(ursName);
		}
	}

	/**
	 * 设备ID
	 */
	public static String getAndroidId() {
		return DeviceInfo.getAndroidId(AdManager.getInstance().getContext());
	}

	public static int getLoaType() {
		return loaType;
	}

	public static String getTrackingKey() {
		return trackingKey;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setApp(String app) {
		AdConfig.app = app;
	}

	public static void setSessionToken(String sessionToken) {
		AdConfig.sessionToken = sessionToken;
	}

	public static void setTrackingKey(String trackingKey) {
		AdConfig.trackingKey = trackingKey;
	}

}
