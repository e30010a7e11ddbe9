/*
 * Static accessors that keep app flags and strings in the private SharedPreferences file
 * "app_libray_config", each method reading or writing one key. Reads return a per-method default
 * when the key is absent: true or false for booleans, null for strings. Writes use commit, which
 * blocks until the value is stored. Every public method is synchronized on the class, so reads and
 * writes made through it never interleave. ContextUtil.getContext must return a Context before any
 * call.
 */
package com.netease.library.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.activity.util.ContextUtil;

public class BaseConfig {
	
	/**
	 * The preferences are looked up again on every read and write rather than held in a field.
	 */
	private static SharedPreferences getPrefs() {
		Context context = ContextUtil.getContext();
		return context.getSharedPreferences("app_libray_config", Context.MODE_PRIVATE);
	}
	
	public synchronized static void setLoginBackground(String urlPath) {

		writeString("app_login_background", urlPath);
	}
	
	public synchronized static String getAppKey() {
		return readString("app_key");
	}
	
	public synchronized static void setAppKey(String appKey) {
		writeString("app_key", appKey);
	}
	
	public synchronized static boolean isDailySignSwitchWap() {
		return readBoolean("daily_sign_switch_wap", true);
	}
	
	public synchronized static void setDailySignSwitchWap(boolean isOpen) {
		writeBoolean("daily_sign_switch_wap", isOpen);
	}
	
	public synchronized static boolean isDailySignSwitch() {
		return readBoolean("daily_sign_switch", false);
	}
	
	public synchronized static void setDailySignSwitch(boolean isOpen) {
		writeBoolean("daily_sign_switch", isOpen);
	}
	
	public synchronized static String getDailySignIconUrl() {
		return readString("daily_sign_icon_url");
	}
	
	public synchronized static void setDailySignIconUrl(String url) {
		writeString("daily_sign_icon_url", url);
	}
	
	/**
	 * The key is "daily_sign_state" with the username appended directly, so each user has a
	 * separate flag. A null username gives the key "daily_sign_statenull".
	 */
	public synchronized static boolean isDailySignStateDone(String username) {
		return readBooleanDefaultFalse("daily_sign_state" + username);
	}
	
	public synchronized static void setDailySignState(String username, boolean isDone) {
		writeBoolean("daily_sign_state" + username, isDone);
	}
	
	public synchronized static boolean isShowRewardFansTips() {
		return readBoolean("show_reward_fans_tips", true);
	}
	
	public synchronized static void setShowRewardFansTips(boolean showTips) {
		writeBoolean("show_reward_fans_tips", showTips);
	}
	
	public synchronized static boolean isAllowNoWifiPlay() {
		return readBoolean("allow_no_wifi_play", true);
	}
	
	public synchronized static void setAllowNoWifiPlay(boolean allow) {
		writeBoolean("allow_no_wifi_play", allow);
	}
	
	public synchronized static boolean isFirstRecharge() {
		// Reads and writes share the key "is_frist_rechange" exactly as spelled, so both must keep
		// the same spelling.
		return readBoolean("is_frist_rechange", false);
	}
	
	public synchronized static void setFirstRecharge(boolean isFirst) {
		writeBoolean("is_frist_rechange", isFirst);
	}
	
	private static boolean readBooleanDefaultFalse(String key) {
		return readBoolean(key, false);
	}
	
	private static boolean readBoolean(String key, boolean defaultspl) {
		return getPrefs().getBoolean(key, defaultspl);
	}
	
	private static void writeBoolean(String key, boolean isShowRewardFansTips) {
		getPrefs().edit().putBoolean(key, isShowRewardFansTips).commit();
	}
	
	private static String readString(String key) {
		return readStringWithDefault(key, null);
	}
	
	private static String readStringWithDefault(String key, String defaultspl) {
		return getPrefs().getString(key, defaultspl);
	}
	
	private static void writeString(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}
	
}
