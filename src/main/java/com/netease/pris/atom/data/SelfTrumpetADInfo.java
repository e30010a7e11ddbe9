package com.netease.pris.atom.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The small ad of the account page (pris:accountPageAd of the service-URL feed), kept in the
 * preferences as its JSON form.
 */
public class SelfTrumpetADInfo {

	private final JSONObject json;

	public SelfTrumpetADInfo() {
		json = new JSONObject();
	}

	public SelfTrumpetADInfo(JSONObject json) {
		this.json = json;
	}

	private void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJSONObject() {
		return json;
	}

	public int getAction() {
		return json.optInt("p_action");
	}

	public void setAction(int action) {
		put("p_action", action);
	}

	public String getPId() {
		return json.optString("p_id", null);
	}

	public void setPId(String id) {
		put("p_id", id);
	}

	public String getUrl() {
		return json.optString("url", null);
	}

	public void setUrl(String url) {
		put("url", url);
	}

	public String getTemplate() {
		return json.optString("template", null);
	}

	public void setTemplate(String template) {
		put("template", template);
	}

	public String getId() {
		return json.optString("id", null);
	}

	public void setId(String id) {
		put("id", id);
	}

	public String getText() {
		return json.optString("text", null);
	}

	public void setText(String text) {
		put("text", text);
	}

	public String getBgPicUrl() {
		return json.optString("bgPic", null);
	}

	public void setBgPicUrl(String url) {
		put("bgPic", url);
	}

	public String getNightBgPicUrl() {
		return json.optString("nbgPic", null);
	}

	public void setNightBgPicUrl(String url) {
		put("nbgPic", url);
	}

	public String getTag() {
		return json.optString("tag", null);
	}

	public void setTag(String tag) {
		put("tag", tag);
	}
}
