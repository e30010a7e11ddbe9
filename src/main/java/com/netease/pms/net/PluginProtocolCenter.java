/*
 * Client for the plugin server. Each request method packs its arguments into a JSON object, passes
 * the text to requestData, and turns the decrypted reply into Plugin entities. requestData
 * RSA-encrypts the body with an embedded key and posts it through HttpAction. It then checks the
 * resCode of the JSON envelope and decrypts its data field with the same key. Any failure along
 * the way, whether building JSON, encrypting, the network call or parsing, ends as a null return
 * rather than an exception, so callers must treat null as no answer.
 */
package com.netease.pms.net;

import android.text.TextUtils;

import com.netease.pms.PluginSdk;
import com.netease.pms.entity.Plugin;
import com.netease.pms.log.NTLog;
import com.netease.pms.util.RSA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginProtocolCenter {

	/**
	 * Created lazily by getInstance. The class keeps no other state, so one instance serves all
	 * calls.
	 */
	public static PluginProtocolCenter instance = null;
	
	/**
	 * Evaluated once when the class loads. The host is therefore fixed by PluginSdk.isTestEnv() at
	 * that moment, and the three endpoint constants below are built from it.
	 */
	public static final String baseUrl = PluginSdk.isTestEnv() ? "https://test.plugin-host.example" : "https://plugin-host.example";
	// 获取插件信息
	public static final String pluginInfoUrl = baseUrl + "/plugin/info.json";
	// 获取最新插件信息
	public static final String latestPluginUrl = baseUrl + "/plugin/latest.json";
	// 获取插件列表
	public static final String pluginListUrl = baseUrl + "/plugin/list.json";

	private PluginProtocolCenter() {

	}

	public static PluginProtocolCenter getInstance() {
		if (instance == null) {
			instance = new PluginProtocolCenter();
		}
		return instance;
	}

	/**
	 * 获取插件信息
	 */
	public Plugin getPluginInfo(String pluginUUID) {
		String content = null;
		try {
			JSONObject jb = new JSONObject();
			jb.put("uuid", pluginUUID);
			content = jb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		String response = requestData(pluginInfoUrl, content);
		if (response != null) {
			Plugin entity;
			try {
				JSONObject jb = new JSONObject(response);
				// The decrypted reply must hold a plugin object; if it is absent, the
				// JSONException path returns null.
				entity = new Plugin(jb.getJSONObject("plugin"));
				return entity;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 获取最新插件信息
	 */
	public Plugin getLatestPluginInfo(String pluginId, int version, String hostKey, String sdkVersion, String cpu,
			String channel) {
		String content = null;
		try {
			JSONObject jb = new JSONObject();
			jb.put("hostKey", hostKey);
			// The version is sent as a string; for example, 12 becomes "12".
			jb.put("version", String.valueOf(version));
			jb.put("pluginId", pluginId);
			jb.put("sdkVersion", sdkVersion);
			jb.put("cpu", cpu);
			jb.put("channel", channel);
			content = jb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		NTLog.debug("PluginProtocolCenter", "getLatestPluginInfo postContent:" + content);
		String response = requestData(latestPluginUrl, content);
		if (response != null) {
			Plugin entity;
			try {
				JSONObject jb = new JSONObject(response);
				entity = new Plugin(jb.getJSONObject("plugin"));
				return entity;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 获取插件列表
	 * 
	 * @param hostKey 宿主名字
	 */
	public List<Plugin> getPluginList(String hostKey, int version, String sdkVersion, String cpu, String channel) {
		String content = null;
		try {
			JSONObject jb = new JSONObject();
			jb.put("hostKey", hostKey);
			jb.put("version", String.valueOf(version));
			jb.put("sdkVersion", sdkVersion);
			jb.put("cpu", cpu);
			jb.put("channel", channel);
			content = jb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		String response = requestData(pluginListUrl, content);
		if (response != null) {
			try {
				List<Plugin> list = new ArrayList<Plugin>();
				JSONObject obj = new JSONObject(response);
				// A reply without a plugins array gives null, while an empty array gives an empty
				// list. An element that is not an object makes getJSONObject throw, and the whole
				// call then returns null.
				JSONArray array = obj.optJSONArray("plugins");
				if (array != null) {
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject jb = array.getJSONObject(i);
						if (jb != null) {
							Plugin entity = new Plugin(jb);
							list.add(entity);
						}
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String requestData(String url, String content) {
		// Nothing is sent when either the URL or the body is null or empty.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
			return null;
		}

		String param;
		// The same embedded key string is parsed on every call, both for encrypting here and for
		// decrypting the reply below. An encryption failure returns null before any network call.
		try {
			// RSA加密
			param = RSA.encrypt(content, RSA.parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCR3K9JRayJtrYT/NIpq0Szg20oIe9gKj/9F7rY3IaWzGvF5fWiticGJOVaj1o6BtoI4Rd2j6GiDHd/jj8FVfAYWWiQqA1FfgffWeq0zvWo1aSBWQLCNwKk/S647m/Cg3PDqJO9IBYK50fVVQv25tdnRzimXoeNPdABiR62P+Qs4QIDAQAB"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		HttpAction httpAction = new HttpAction();
		// The second argument is passed as null. The result is the raw response body, or null when
		// the post fails.
		String result = httpAction.post(url, null, param);
		NTLog.debug("PluginProtocolCenter", "result:" + result);
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				// optInt yields 0 when resCode is missing, so an envelope without it is handled as
				// success. Any other code falls through to null.
				int resCode = obj.optInt("resCode");
				if (resCode == 0) {
					String data = obj.optString("data");
					// RSA解密
					String resultData = RSA.decrypt(data, RSA.parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCR3K9JRayJtrYT/NIpq0Szg20oIe9gKj/9F7rY3IaWzGvF5fWiticGJOVaj1o6BtoI4Rd2j6GiDHd/jj8FVfAYWWiQqA1FfgffWeq0zvWo1aSBWQLCNwKk/S647m/Cg3PDqJO9IBYK50fVVQv25tdnRzimXoeNPdABiR62P+Qs4QIDAQAB"));
					NTLog.debug("PluginProtocolCenter", "resultData:" + resultData);
					return resultData;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 创建下载任务
	 * @param installDir 要安装插件的路径
	 */
	public FileDownloadTask createDownloadTask(String url, Plugin plugin, String installDir, DownloadProgressListener listener) {
		// Only constructs the task. Nothing is fetched until its download method is called, as
		// InstallPluginTask does.
		return new FileDownloadTask(url, plugin, installDir, listener);
	}
}
