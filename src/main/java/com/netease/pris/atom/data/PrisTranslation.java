package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * A dictionary look-up of the selected text (/translate.atom "translate" object): phonetics,
 * translation, explanation and a link to more.
 */
public class PrisTranslation {

	private final String pinYin;
	private final String ukphone;
	private final String usphone;
	private final String translate;
	private final String content;
	private final String more;
	private final String moreLink;

	public PrisTranslation(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		pinYin = json.optString("pinyin", null);
		ukphone = json.optString("ukphone", null);
		usphone = json.optString("usphone", null);
		translate = json.optString("translate", null);
		content = json.optString("content", null);
		more = json.optString("more", null);
		moreLink = json.optString("moreLink", null);
	}

	public String getPinYin() {
		return pinYin;
	}

	public String getUkphone() {
		return ukphone;
	}

	public String getUsphone() {
		return usphone;
	}

	public String getTranslate() {
		return translate;
	}

	public String getContent() {
		return content;
	}

	public String getMore() {
		return more;
	}

	public String getMoreLink() {
		return moreLink;
	}
}
