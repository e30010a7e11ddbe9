/*
 * Handles Xiaomi push for the app. It calls MiPushClient.a with the app id and key on Xiaomi or
 * MIUI devices, and then only from the main process. It resets the alias, topics and user account,
 * and reports a registration id to the push host with an HTTP GET. Every public method fetches the
 * context from ContextUtil and does nothing when that is null. Each reset passes every value from
 * the matching getAll call to one MiPushClient method, then passes one new value to another.
 */
package com.netease.pris.push;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.pris.DebugConstant;
import com.netease.pris.url.UrlManager;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class XiaoMiPush {

	public static String TAG = XiaoMiPush.class.getName();
	private static String APP_ID = "YOUR_MIPUSH_APP_ID";
	private static String APP_KEY = "YOUR_MIPUSH_APP_KEY";

	public static void initMiPush() {
		Context context = ContextUtil.getContext();
		if (context != null) {
			boolean miosPhone = AndroidUtil.isXiaomi() || AndroidUtil.isMiui();
			if (miosPhone) {
				NTLog.debug(TAG, "isMIOSPhone");
				// Other processes of the app skip the call, since isMainProcess checks both the
				// pid and the process name.
				if (isMainProcess(context)) {
					NTLog.debug(TAG, "shouldInitXiaoMiPush");
					MiPushClient.a(context, APP_ID, APP_KEY);
				}
			}
		}
	}

	public static void onRegistered(String regId) {
		if (ContextUtil.getContext() != null) {
			XiaoMiPush.reportRegistration(regId);
		}
	}

	/**
	 * Removes every existing alias before setting the new one. The account gets a "source#" prefix
	 * for a third-party (non-URS) sign-in.
	 */
	public static void resetAlias() {
		Context context = ContextUtil.getContext();
		if (context != null) {
			List<String> oldAliasArray = MiPushClient.getAllAlias(context);
			if (oldAliasArray != null && oldAliasArray.size() > 0) {
				for (String alias : oldAliasArray) {
					MiPushClient.c(context, alias, null);
				}
			}
			String account = PRISService.getInstance().getAccountId();
			// Type 0 keeps the bare account id; otherwise the type is prefixed, so type 2 with
			// account "abc" becomes "2#abc".
			if (PRISService.getInstance().getLoginAccountType() != 0) {
				String source = String.valueOf(PRISService.getInstance().getLoginAccountType());
				account = source + "#" + account;
			}
			MiPushClient.b(context, account, null);
		}
	}

	public static void resetTopics() {
		Context context = ContextUtil.getContext();
		if (context != null) {
			List<String> oldTopicsArray = MiPushClient.getAllTopic(context);
			if (oldTopicsArray != null && oldTopicsArray.size() > 0) {
				for (String topic : oldTopicsArray) {
					MiPushClient.g(context, topic, null);
				}
			}

			// The single new topic is the app's version name.
			MiPushClient.f(context, AndroidUtil.getVersionName(context), null);
		}
	}

	public static void resetAccount() {
		Context context = ContextUtil.getContext();
		if (context != null) {
			List<String> oldAccountArray = MiPushClient.getAllUserAccount(context);
			if (oldAccountArray != null && oldAccountArray.size() > 0) {
				for (String account : oldAccountArray) {
					MiPushClient.e(context, account, null);
				}
			}
			String deviceId = PhoneUtil.getDeviceId2(context);
			StringBuffer sb = new StringBuffer();
			if (DebugConstant.DEBUG) {
				sb.append("test-");
			}
			// Produces "1-" plus the device id, for example "1-abc", or "test-1-abc" when
			// DebugConstant.DEBUG is set.
			sb.append("1").append("-").append(deviceId);
			MiPushClient.d(context, sb.toString(), null);
		}
	}

	/**
	 * Finds this pid among the running processes and requires its name to equal the package name;
	 * it returns false when the process list is null.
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

	/**
	 * Any failure while sending, including a malformed URL or a non-200 status, is caught here and
	 * only printed, so callers never see it.
	 */
	private static void reportRegistration(String regId) {
		PushLog.info(TAG, "registering device (regId = " + regId + ")");
		// No request is made when Util.isNullOrEmpty(regId) is true.
		if (!Util.isNullOrEmpty(regId)) {
			StringBuilder url = new StringBuilder(UrlManager.getPushHost());
			url.append("/pns/service/register?");
			url.append("uid=").append(regId);
			url.append("&productId=").append(PushSetting.getClientType());
			url.append("&version=").append(PushSetting.getAppVersion());
			url.append("&os=").append(PushSetting.getOsName());
			// The urs parameter is added only when PushSetting.isDefaultAccount() is false.
			if (!PushSetting.isDefaultAccount()) {
				url.append("&urs=").append(PushSetting.getAccountName());
			}
			url.append("&osVersion=").append(PushSetting.getOsVersion());
			// The protocol parameter is always sent with an empty value.
			url.append("&protocol=").append("");
			url.append("&screenPix=").append(PushSetting.getReservedOne());
			url.append("&language=").append(PushSetting.getReservedTwo());
			url.append("&deviceId=").append(PushSetting.getDeviceId());
			url.append("&platform=").append(PushSetting.getDeviceType());
			url.append("&thirdparty=").append(PushSetting.getVendorKey());
			url.append("&newDeviceId=").append(PushSetting.getEncryptedDeviceId());
			url.append("&feature=").append(PushSetting.getSubscribeTypes());
			url.append("&accountType=").append(PushSetting.getAccountType());
			url.append("&channel=").append("xiaomi");
			try {
				sendGetRequest(url.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A malformed URL becomes an IllegalArgumentException. Connect and read each time out after 30
	 * seconds, and a status other than 200 raises an IOException. The response body is never read,
	 * and the connection is disconnected in the finally block.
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
