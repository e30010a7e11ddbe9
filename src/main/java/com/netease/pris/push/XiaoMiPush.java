package com.netease.pris.push;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.pris.DebugConstant;
import com.netease.pris.url.UrlManager;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Sets up MiPush registration, aliases, topics and accounts, and reports the registration id to
 * the push server.
 */
public class XiaoMiPush {

	public static String TAG = XiaoMiPush.class.getName();
	private static String APP_ID = "YOUR_MIPUSH_APP_ID";
	private static String APP_KEY = "YOUR_MIPUSH_APP_KEY";

	public static void initMiPush() {
		Context context = ContextUtil.a();
		if (context != null) {
			// Nothing happens when there is no context or when both device checks are false.
			boolean miosPhone = AndroidUtil.e() || AndroidUtil.f();
			if (miosPhone) {
				NTLog.b(TAG, "isMIOSPhone");
				// Only the main process initialises; other processes of the app skip this.
				if (isMainProcess(context)) {
					NTLog.b(TAG, "shouldInitXiaoMiPush");
					MiPushClient.a(context, APP_ID, APP_KEY);
				}
			}
		}
	}

	public static void onRegistered(String regId) {
		if (ContextUtil.a() != null) {
			XiaoMiPush.reportRegistration(regId);
		}
	}

	/**
	 * Removes every existing alias before setting the new one. The account gets a "source#" prefix
	 * when PRISService.p().q() is true.
	 */
	public static void resetAlias() {
		Context context = ContextUtil.a();
		if (context != null) {
			List<String> oldAliasArray = MiPushClient.d(context);
			if (oldAliasArray != null && oldAliasArray.size() > 0) {
				for (String alias : oldAliasArray) {
					MiPushClient.e(context, alias, null);
				}
			}
			String account = PRISService.p().c();
			if (PRISService.p().q()) {
				String source = PRISService.p().k();
				account = source + "#" + account;
			}
			MiPushClient.d(context, account, null);
		}
	}

	public static void resetTopics() {
		Context context = ContextUtil.a();
		if (context != null) {
			// Follows the same pattern as resetAlias: unset all old topics, then set the current
			// one.
			List<String> oldTopicsArray = MiPushClient.b(context);
			if (oldTopicsArray != null && oldTopicsArray.size() > 0) {
				for (String topic : oldTopicsArray) {
					MiPushClient.c(context, topic, null);
				}
			}

			MiPushClient.b(context, AndroidUtil.l(context), null);
		}
	}

	public static void resetAccount() {
		Context context = ContextUtil.a();
		if (context != null) {
			List<String> oldAccountArray = MiPushClient.c(context);
			if (oldAccountArray != null && oldAccountArray.size() > 0) {
				for (String account : oldAccountArray) {
					MiPushClient.g(context, account, null);
				}
			}
			String deviceId = AndroidUtil.d(context);
			StringBuffer sb = new StringBuffer();
			if (DebugConstant.d) {
				sb.append("test-");
			}
			// Produces "1-" plus the device id, for example "1-abc", or "test-1-abc" when
			// DebugConstant.d is set.
			sb.append("1").append("-").append(deviceId);
			MiPushClient.f(context, sb.toString(), null);
		}
	}

	/**
	 * Returns false when the process list is null or when no entry matches both this pid and the
	 * package name.
	 */
	private static boolean isMainProcess(Context context) {
		boolean isMainProcess = false;
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		if (null != processInfos) {
			String mainProcessName = context.getPackageName();
			int myPid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				if (info.pid == myPid && mainProcessName.equals(info.processName)) {
					isMainProcess = true;
					break;
				}
			}
		}
		return isMainProcess;
	}

	private static void reportRegistration(String regId) {
		PushLog.a(TAG, "registering device (regId = " + regId + ")");
		// No request is made when Util.d(regId) is true.
		if (!Util.d(regId)) {
			StringBuilder url = new StringBuilder(UrlManager.f());
			url.append("/pns/service/register?");
			url.append("uid=").append(regId);
			url.append("&productId=").append(PushSetting.a());
			url.append("&version=").append(PushSetting.c());
			url.append("&os=").append(PushSetting.d());
			// The urs parameter is added only when PushSetting.h() is false.
			if (!PushSetting.h()) {
				url.append("&urs=").append(PushSetting.e());
			}
			url.append("&osVersion=").append(PushSetting.i());
			url.append("&protocol=").append("");
			url.append("&screenPix=").append(PushSetting.j());
			url.append("&language=").append(PushSetting.k());
			url.append("&deviceId=").append(PushSetting.l());
			url.append("&platform=").append(PushSetting.m());
			url.append("&thirdparty=").append(PushSetting.n());
			url.append("&newDeviceId=").append(PushSetting.r());
			url.append("&feature=").append(PushSetting.p());
			url.append("&accountType=").append(PushSetting.g());
			url.append("&channel=").append("xiaomi");
			// Failures are printed and swallowed, so registration errors never reach the caller.
			// The request runs on the calling thread.
			try {
				sendGetRequest(url.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Throws IllegalArgumentException for a malformed URL and IOException for any status other
	 * than 200. The response body is never read, and the connection is always disconnected.
	 */
	private static void sendGetRequest(String urlString) throws IOException {
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + urlString);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
