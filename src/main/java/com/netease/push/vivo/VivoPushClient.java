/*
 * Adapts the vivo push SDK to the shared AbsPushClient interface. initContext reads the app id and
 * key from manifest meta-data and, in the main process only, checks the manifest, initializes the
 * SDK and turns push on. Its listener reports the result as a 2021 command and, on success, caches
 * the registration id and sends it as a device token with server type 8. Alias, tag and enable or
 * disable calls each pass an IPushActionListener that maps state 0 to result 200 and any other
 * state to 400, then sends the command through UnityRepeater. register and unRegister have empty
 * bodies.
 */
package com.netease.push.vivo;

import android.app.Application;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.push.core.PushConfig;
import com.netease.push.core.UnityRepeater;
import com.netease.push.core.base.AbsPushClient;
import com.netease.push.core.base.UnityPushContext;
import com.netease.push.core.cache.UnityPushCache;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.network.DeviceTokenRequest;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.ToastUtil;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPushClient extends AbsPushClient {
	public static final String TAG = VivoPushClient.class.getSimpleName();

	/**
	 * Manifest meta-data names. The values are read and logged, but they are not passed to the SDK
	 * calls below.
	 */
	public static final String VIVO_PUSH_APP_ID = "com.vivo.push.app_id";
	public static final String VIVO_PUSH_APP_KEY = "com.vivo.push.api_key";

	private String mAppId;
	private String mAppKey;

	@Override
	public void initContext(final Application application) {
		super.initContext(application);
		mAppId = ComUtil.getMetaDataValue(application, VIVO_PUSH_APP_ID);
		// Surrounding whitespace is trimmed from the id only when it is non-empty, so a null stays
		// null instead of failing on trim.
		if (!TextUtils.isEmpty(mAppId)) mAppId = mAppId.trim();
		mAppKey = ComUtil.getMetaDataValue(application, VIVO_PUSH_APP_KEY);
		// Other processes of the app skip all SDK setup; only the fields above are set there.
		if (isMainProcess(application)) {
			boolean isSupport = PushClient.getInstance(application).isSupport();
			UnityLog.logInfo(TAG, "initContext mAppId=" + mAppId + ", mAppKey=" + mAppKey + ", isSupport=" + isSupport);
			// A manifest check failure is printed, and setup still goes on to initialize and
			// turnOnPush.
			try {
				PushClient.getInstance(application).checkManifest();
			} catch (VivoPushException e) {
				e.printStackTrace();
			}

			PushClient.getInstance(application).initialize();
			PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
				@Override
				public void onStateChanged(int state) {
					UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
					builder.setType(2021);
					if (state == 0) {
						builder.setResultCode(200)
								.setToast(mContext.getString(R.string.unitypush_register_success, state + ""));
						// The id is read from the client after success, not given by the callback;
						// an empty id still yields a 200 result but no caching and no token
						// request.
						final String regId = PushClient.getInstance(application).getRegId();
						UnityLog.logInfo(TAG, "get regId: " + regId);
						if (!TextUtils.isEmpty(regId)) {
							if (PushConfig.isDebug()) {
								UnityPushContext.postDelayed(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showToast(application, "vivo registered: "
														+ String.format("regId(%s)", regId),
												Toast.LENGTH_SHORT, Gravity.TOP);
									}
								});
							}
							// The cache is written only when empty, so an id already stored, for
							// example by VivoPushMessageReceiver, is kept here, while the token
							// request always uses the fresh id.
							String localToken = UnityPushCache.getString(application, VivoPushClient.class.getName());
							if (TextUtils.isEmpty(localToken)) {
								UnityPushCache.putString(application, VivoPushClient.class.getName(), regId);
							}
							DeviceTokenRequest.requestDeviceToken(8, regId);
						}
					} else {
						builder.setResultCode(400)
								.setToast(mContext.getString(R.string.unitypush_unregister_fail, state + ""));
					}
					// Runs for both outcomes, so each state change gives one 2021 command.
					UnityRepeater.sendCommandResult(mContext, builder);
				}
			});
		}
	}

	@Override
	public void register() {}

	@Override
	public void unRegister() {}

	@Override
	public void bindAlias(final String alias) {
		// The alias itself fills the toast, so a success for alias "u1" gives the
		// set_alias_success text with "u1".
		PushClient.getInstance(mContext).bindAlias(alias, new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
				builder.setType(2025);
				if (state == 0) {
					builder.setResultCode(200).setToast(mContext.getString(R.string.unitypush_set_alias_success, alias));
				} else {
					builder.setResultCode(400).setToast(mContext.getString(R.string.unitypush_set_alias_fail, alias));
				}
				UnityRepeater.sendCommandResult(mContext, builder);
			}
		});
	}

	@Override
	public void unBindAlias(final String alias) {
		PushClient.getInstance(mContext).unBindAlias(alias, new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
				builder.setType(2026);
				if (state == 0) {
					builder.setResultCode(200).setToast(mContext.getString(R.string.unitypush_unset_alias_success, alias));
				} else {
					builder.setResultCode(400).setToast(mContext.getString(R.string.unitypush_unset_alias_fail, alias));
				}
				UnityRepeater.sendCommandResult(mContext, builder);
			}
		});
	}

	/**
	 * A user account is handled as an alias, with the 2025 and 2026 results of the alias paths.
	 */
	@Override
	public void setUserAccount(String userAccount) {
		bindAlias(userAccount);
	}

	@Override
	public void unsetUserAccount(String userAccount) {
		unBindAlias(userAccount);
	}

	@Override
	public void addTag(final String tag) {
		// Tags map to vivo topics. Each result carries type 2023 or 2024 and names the tag in its
		// toast.
		PushClient.getInstance(mContext).setTopic(tag, new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
				builder.setType(2023);
				if (state == 0) {
					builder.setResultCode(200).setToast(mContext.getString(R.string.unitypush_subscribe_topic_success, tag));
				} else {
					builder.setResultCode(400).setToast(mContext.getString(R.string.unitypush_subscribe_topic_fail, tag));
				}
				UnityRepeater.sendCommandResult(mContext, builder);
			}
		});
	}

	@Override
	public void deleteTag(final String tag) {
		PushClient.getInstance(mContext).delTopic(tag, new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
				builder.setType(2024);
				if (state == 0) {
					builder.setResultCode(200).setToast(mContext.getString(R.string.unitypush_unsubscribe_topic_success, tag));
				} else {
					builder.setResultCode(400).setToast(mContext.getString(R.string.unitypush_unsubscribe_topic_fail, tag));
				}
				UnityRepeater.sendCommandResult(mContext, builder);
			}
		});
	}

	@Override
	public void removeCallback() {

	}

	/**
	 * Reuses type 2021 like initContext, but neither reads the id nor sends a device token.
	 */
	public void enablePush() {
		PushClient.getInstance(mContext).turnOnPush(new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
				builder.setType(2021);
				if (state == 0) {
					builder.setResultCode(200)
							.setToast(mContext.getString(R.string.unitypush_register_success, state + ""));
				} else {
					builder.setResultCode(400)
							.setToast(mContext.getString(R.string.unitypush_unregister_fail, state + ""));
				}
				UnityRepeater.sendCommandResult(mContext, builder);
			}
		});
	}

	/**
	 * Reports as type 2022, the same type OppoPushAdapter uses for unregistering.
	 */
	public void disablePush() {
		PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				UnityPushCommand.Builder builder = UnityPushCommand.newBuilder();
				builder.setType(2022);
				if (state == 0) {
					builder.setResultCode(200)
							.setToast(mContext.getString(R.string.unitypush_unregister_success, state + ""));
				} else {
					builder.setResultCode(400)
							.setToast(mContext.getString(R.string.unitypush_unregister_fail, state + ""));
				}
				UnityRepeater.sendCommandResult(mContext, builder);
			}
		});
	}
}
