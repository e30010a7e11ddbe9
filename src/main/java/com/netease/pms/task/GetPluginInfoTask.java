/*
 * Reads a plugin's stored record and the server's latest record, marks one of them with an update
 * state, and hands it to the callback. checkUpdate checks for cancellation around the database
 * read and the network call. notifyResult delivers the outcome once and then drops the callback.
 */
package com.netease.pms.task;

import com.netease.pms.PluginCallback;
import com.netease.pms.ResultCode;
import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.net.PluginProtocolCenter;

public class GetPluginInfoTask extends PluginAsyncTask {

	private String hostKey;
	private String pluginId;
	private int versionCode;
	private String sdkVersion;
	private String cpu;
	private String channel;
	/**
	 * Both records are set by checkUpdate and read later by notifyResult, which prefers
	 * latestPlugin.
	 */
	private Plugin localPlugin;
	private Plugin latestPlugin;
	private PluginCallback callback;

	@Override
	protected Object doInBackground(Object[] params) {
		return checkUpdate((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}

	public GetPluginInfoTask(String hostKey, String pluginId, int versionCode, String sdkVersion,
			String cpu, String channel, PluginCallback callback) {
		this.hostKey = hostKey;
		this.pluginId = pluginId;
		this.versionCode = versionCode;
		this.sdkVersion = sdkVersion;
		this.cpu = cpu;
		this.channel = channel;
		this.callback = callback;
	}

	protected Integer checkUpdate(Void... arg0) {
		if (isCancelled()) {
			return null;
		}
		localPlugin = PluginTable.getPlugin(hostKey, pluginId);

		if (isCancelled()) {
			return -1;
		}

		latestPlugin = PluginProtocolCenter.getInstance().getLatestPluginInfo(pluginId, versionCode, hostKey,
				sdkVersion, cpu, channel);

		if (isCancelled()) {
			return -1;
		}

		// If the server version is newer than the local one, the state is 2 with a forced update
		// and 1 otherwise; if it is not newer, the state is 0. With no local record the state is
		// -1. With no server reply, the local record gets 2 if it needs a forced update and 0
		// otherwise. For example, local 3 and server 5 without force give state 1.
		if (latestPlugin != null) {
			if (localPlugin != null) {
				if (latestPlugin.getVersion() > localPlugin.getVersion()) {
					if (latestPlugin.isForceUpdate()) {
						latestPlugin.setPluginState(2);
					} else {
						latestPlugin.setPluginState(1);
					}
				} else {
					latestPlugin.setPluginState(0);
				}
			} else {
				latestPlugin.setPluginState(-1);
			}
		} else {
			if (localPlugin != null) {
				if (localPlugin.isNeedForceUpdate()) {
					localPlugin.setPluginState(2);
				} else {
					localPlugin.setPluginState(0);
				}
			}
		}

		// 61 means neither record exists; 60 means one is available for the callback.
		if (latestPlugin == null && localPlugin == null) {
			return 61;
		} else {
			return 60;
		}

	}

	protected void notifyResult(Integer errorCode) {
		super.onPostExecute(errorCode);
		if (callback != null) {
			if (errorCode == 60) {
				callback.onResult(latestPlugin != null ? latestPlugin : localPlugin, errorCode, ResultCode
						.getMessage(errorCode));
			} else {
				// Any other code, such as -1 after cancellation or 61, reaches the callback with a
				// null plugin.
				callback.onResult(null, errorCode, ResultCode.getMessage(errorCode));
			}
			callback = null;
		}
	}

	@Override
	public void clearCallback() {
		callback = null;
	}

}
