package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * The "more" link of a store list: {"name":..,"url":..,"daClick":{..}}.
 */
public class CenterMore {

	private final String name;
	private final String url;
	private DAEvent daClick;

	public CenterMore(JSONObject json) {
		name = json.optString("name");
		url = json.optString("url");
		JSONObject click = json.optJSONObject("daClick");
		if (click != null) {
			daClick = new DAEvent(click);
		}
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public DAEvent getDaClick() {
		return daClick;
	}
}
