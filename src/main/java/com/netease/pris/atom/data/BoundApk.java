package com.netease.pris.atom.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app offered for install together with this one, as /getBoundApkInfo.atom describes it, with
 * the local download and install state. getJson() gives the form saved in the preferences.
 */
public class BoundApk {

	private final JSONObject json;

	private boolean installed;

	public BoundApk(JSONObject json) {
		this.json = json != null ? json : new JSONObject();
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getPackageName() {
		return json.optString("packageName", "");
	}

	public String getDesc() {
		return json.optString("desc", null);
	}

	public String getIcon() {
		return json.optString("icon", null);
	}

	/**
	 * The download address of the apk.
	 */
	public String getLocation() {
		return json.optString("location", null);
	}

	public int getSize() {
		return json.optInt("size");
	}

	public String getMD5() {
		return json.optString("md5", null);
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setIsInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean hasDownloadFinished() {
		return json.optBoolean("downloadFinished");
	}

	public void setHasDownloadFinished(boolean finished) {
		put("downloadFinished", finished);
	}

	/**
	 * Whether the user was already asked to install it.
	 */
	public boolean hasInstallPrompt() {
		return json.optBoolean("checkInstall");
	}

	public void setHasCheckInstall(boolean checked) {
		put("checkInstall", checked);
	}

	public JSONObject getJson() {
		return json;
	}

	private void put(String key, boolean value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
