package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * A category offered on the interest page (/getRecomCategory.atom); checked marks the user's pick.
 */
public class RecomCategory {

	private final String id;
	private final String title;
	private final String cover;
	private final boolean show;
	private boolean checked;

	public RecomCategory(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		cover = json.optString("cover");
		show = json.optInt("show", 1) != 0;
		checked = json.optInt("checked") != 0;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public boolean isShow() {
		return show;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
