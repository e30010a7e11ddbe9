package com.netease.pris.atom.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image address with its size, as {"url":..,"w":..,"h":..}.
 */
public class ImageInfo {

	private final String url;
	private final int width;
	private final int height;

	public ImageInfo(String url, int width, int height) {
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public ImageInfo(JSONObject json) {
		this(json.optString("url", null), json.optInt("w"), json.optInt("h"));
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", url);
			json.put("w", width);
			json.put("h", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
