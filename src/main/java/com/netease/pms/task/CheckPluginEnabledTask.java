/*
 * Classifies a locally stored plugin by its database record and by a table of minimum versions
 * read from an asset file, then reports the resulting code through the callback. After reporting,
 * unless nothing is installed or the task was cancelled, it starts an UpdatePluginInfoTask to
 * refresh the record. checkEnabled runs through doInBackground and notifyResult through
 * onPostExecute.
 */
package com.netease.pms.task;

import android.os.AsyncTask;

import com.netease.pms.PluginCallback;
import com.netease.pms.ResultCode;
import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.util.ContextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPluginEnabledTask extends PluginAsyncTask {

	private String hostKey;
	private String pluginId;
	private int versionCode;
	private String sdkVersion;
	private String cpu;
	private String channel;
	private String assetFileName;
	/**
	 * Caller-supplied map, filled in place from the asset on first use, so entries loaded here
	 * stay visible to whoever owns the map.
	 */
	private HashMap<String, Integer> minVersionCodes;
	private PluginCallback callback;

	@Override
	protected Object doInBackground(Object[] params) {
		return checkEnabled((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}

	public CheckPluginEnabledTask(String hostKey, String pluginId, int versionCode, String sdkVersion,
			String cpu, String channel, String assetFileName, HashMap<String, Integer> minVersionCodes,
			PluginCallback callback) {
		this.hostKey = hostKey;
		this.pluginId = pluginId;
		this.versionCode = versionCode;
		this.sdkVersion = sdkVersion;
		this.cpu = cpu;
		this.channel = channel;
		this.assetFileName = assetFileName;
		this.minVersionCodes = minVersionCodes;
		this.callback = callback;
	}

	/**
	 * Codes: 0 means no local record, 1 means below the asset minimum or a forced update pending,
	 * 2 means an update is available, 3 means disabled and 4 means usable. Earlier checks win; for
	 * example, a minimum of {p: 5} with local version 3 gives 1 even if the plugin is also
	 * disabled.
	 */
	protected Integer checkEnabled(Void... arg0) {
		Plugin localPlugin = PluginTable.getPlugin(hostKey, pluginId);
		if (localPlugin == null) {
			return 0;
		}
		
		// 首次使用时从assets加载最低版本号
		if (minVersionCodes.size() == 0) {
			// If the asset fails to load or holds no entries, the map stays empty and the load is
			// tried again on the next check.
			loadMinVersionCodes();
		}
		
		Integer resultCode = 0;
		if (minVersionCodes.containsKey(pluginId) && localPlugin.getVersion() < minVersionCodes.get(pluginId)) {
			resultCode = 1;
		} else if (localPlugin.isNeedForceUpdate()) {
			resultCode = 1;
		} else if (localPlugin.isHaveUpdate()) {
			resultCode = 2;
		} else if (localPlugin.isDisable()) {
			resultCode = 3;
		} else {
			resultCode = 4;
		}
		return resultCode;
	}

	protected void notifyResult(Integer resultCode) {
		super.onPostExecute(resultCode);
		if (callback != null) {
			// Both branches pass a null plugin with the code. The callback is dropped afterwards,
			// so it fires at most once.
			if (resultCode == 0 || resultCode == 1) {
				callback.onResult(null, resultCode, ResultCode.getMessage(resultCode));
			} else {
				callback.onResult(null, resultCode, ResultCode.getMessage(resultCode));
			}

			callback = null;
		}

		// No refresh is started when nothing is installed (code 0) or the task was cancelled.
		if (isCancelled() || resultCode == 0) {
			return;
		}
		new UpdatePluginInfoTask(hostKey, pluginId, versionCode, sdkVersion, cpu, channel)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void clearCallback() {
		callback = null;
	}

	/**
	 * 加载最小版本号
	 */
	public void loadMinVersionCodes() {
		InputStream in = null;
		try {
			in = ContextUtil.getContext().getAssets().open(assetFileName);
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			String data = new String(buffer, "utf-8");
			JSONArray jsonArray = new JSONArray(data);
			int length = jsonArray.length();
			JSONObject jb;
			for (int i = 0; i < length; i++) {
				jb = jsonArray.getJSONObject(i);
				// A missing minVersionCode is stored as 0, and a repeated pluginId keeps the last
				// value read.
				minVersionCodes.put(jb.optString("pluginId"), jb.optInt("minVersionCode"));
			}
		} catch (Exception e) {
			// Failures such as a missing asset or bad JSON are only printed; entries already put
			// stay in the map.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
