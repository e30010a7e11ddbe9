/*
 * Receives OPPO push SDK callbacks and turns each result into a UnityPushCommand that
 * UnityRepeater.sendCommandResult sends on. Every handled callback picks a command type (register
 * 2021, unregister 2022, tag subscribe 2023, tag unsubscribe 2024, alias set 2025, alias unset
 * 2026) and maps SDK code 0 to result 200 and any other code to 400. A localized toast text goes
 * with each result. Registration also stores the id, caches it and reports it as a device token.
 * The getter and status callbacks have empty bodies.
 */
package com.netease.push.oppo;

import android.app.Application;
import android.view.Gravity;
import android.widget.Toast;

import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.netease.push.core.PushConfig;
import com.netease.push.core.UnityRepeater;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.cache.UnityPushCache;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.DeviceTokenRequest;
import com.netease.push.core.utils.ToastUtil;

import java.util.List;

public class OppoPushAdapter extends PushAdapter {
	/**
	 * Application used for string lookup, the cache, debug toasts and sending results; fixed by
	 * the constructor.
	 */
	private Application mContext;
	private String TAG = OppoPushAdapter.class.getSimpleName();
	/**
	 * Last id from a successful onRegister; a failed registration leaves the earlier value in
	 * place.
	 */
	private String mRegId;

	public OppoPushAdapter(Application application) {
		mContext = application;
	}

	/**
	 * On success the id is kept in mRegId, cached under OppoPushClient's class name, and sent as a
	 * device token with server type 4. A failed result carries no token, but the same register type.
	 */
	@Override
	public void onRegister(final int code, final String s) {
		UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
		if (code == 0) {
			mRegId = s;
			builder.setType(2021).setToken(mRegId)
					.setResultCode(200)
					.setToast(mContext.getString(R.string.unitypush_register_success, code + ""));
			UnityPushCache.putString(mContext, OppoPushClient.class.getName(), mRegId);
			DeviceTokenRequest.requestDeviceToken(4, mRegId);
		} else {
			builder.setType(2021).setResultCode(400)
					.setToast(mContext.getString(R.string.unitypush_register_fail, code + ""));
		}
		// Logs before the debug check, so the code and id are logged in release builds too.
		UnityLog.logInfo(TAG, String.format("onRegister: code(%d), regId(%s)", code, s));
		if (PushConfig.isDebug()) {
			// The toast is posted rather than shown inline, so it runs through UnityPushContext
			// and not on the SDK callback's thread.
			UnityPushContext.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(mContext, "oppo registered: "
									+ String.format("code(%d), regid(%s)", code, s),
							Toast.LENGTH_SHORT, Gravity.TOP);
				}
			});
		}
		// Sent for both outcomes, so callers always get one 2021 result per registration callback.
		UnityRepeater.sendCommandResult(mContext, builder);
	}

	/**
	 * Same code mapping as onRegister, but nothing is cached or cleared here, so mRegId and the
	 * cached id stay as they were.
	 */
	@Override
	public void onUnRegister(int code) {
		UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
		builder.setType(2022);
		if (code == 0) {
			builder.setResultCode(200)
					.setToast(mContext.getString(R.string.unitypush_unregister_success, code + ""));
		} else {
			builder.setResultCode(400)
					.setToast(mContext.getString(R.string.unitypush_unregister_fail, code + ""));
		}
		UnityRepeater.sendCommandResult(mContext, builder);

	}

	/**
	 * The SDK result is dropped; no command is sent for alias queries.
	 */
	@Override
	public void onGetAliases(int code, List<SubscribeResult> list) {

	}

	@Override
	public void onSetAliases(int code, List<SubscribeResult> list) {
		UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
		builder.setType(2025);
		if (code == 0) {
			// The toast argument shows only the list size, not its entries: a list of 3 gives
			// "list=3", and a null list gives "list=null" through string concatenation.
			builder.setResultCode(200).setToast(mContext.getString(R.string.unitypush_set_alias_success,
					"list=" + (list != null ? list.size() : null)));
		} else {
			builder.setResultCode(400).setToast(mContext.getString(R.string.unitypush_set_alias_fail,
					"list=" + (list != null ? list.size() : null)));
		}
		UnityRepeater.sendCommandResult(mContext, builder);
	}

	@Override
	public void onUnsetAliases(int code, List<SubscribeResult> list) {
		UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
		builder.setType(2026);
		if (code == 0) {
			builder.setResultCode(200).setToast(mContext.getString(R.string.unitypush_unset_alias_success,
					"list=" + (list != null ? list.size() : null)));
		} else {
			builder.setResultCode(400).setToast(mContext.getString(R.string.unitypush_unset_alias_fail,
					"list=" + (list != null ? list.size() : null)));
		}
		UnityRepeater.sendCommandResult(mContext, builder);
	}

	/**
	 * Tags on the OPPO side are reported to callers as topic subscriptions, with type 2023 and the
	 * subscribe_topic strings.
	 */
	@Override
	public void onSetTags(int code, List<SubscribeResult> list) {
		UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
		builder.setType(2023);
		if (code == 0) {
			builder.setResultCode(200)
					.setToast(mContext.getString(R.string.unitypush_subscribe_topic_success,
							"list=" + (list != null ? list.size() : null)));
		} else {
			builder.setResultCode(400)
					.setToast(mContext.getString(R.string.unitypush_subscribe_topic_fail,
							"list=" + (list != null ? list.size() : null)));
		}
		UnityRepeater.sendCommandResult(mContext, builder);

	}

	/**
	 * Mirrors onSetTags with type 2024 and the unsubscribe_topic strings.
	 */
	@Override
	public void onUnsetTags(int code, List<SubscribeResult> list) {
		UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
		builder.setType(2024);
		if (code == 0) {
			builder.setResultCode(200)
					.setToast(mContext.getString(R.string.unitypush_unsubscribe_topic_success,
							"list=" + (list != null ? list.size() : null)));
		} else {
			builder.setResultCode(400)
					.setToast(mContext.getString(R.string.unitypush_unsubscribe_topic_fail,
							"list=" + (list != null ? list.size() : null)));
		}
		UnityRepeater.sendCommandResult(mContext, builder);
	}

	/**
	 * The rest of the callbacks, from here to the end, send no command.
	 */
	@Override
	public void onGetTags(int code, List<SubscribeResult> list) {

	}

	@Override
	public void onGetPushStatus(int code, int status) {

	}

	@Override
	public void onGetNotificationStatus(int code, int status) {

	}

	@Override
	public void onSetPushTime(int code, String s) {

	}
}
