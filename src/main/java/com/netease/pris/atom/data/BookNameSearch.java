package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * The store's answer for one searched book name (/searchBookName.atom): the single matching book's
 * id, or that several match.
 */
public class BookNameSearch {

	private final String bookName;
	private final String targetId;
	private final boolean multi;

	public BookNameSearch(JSONObject json) {
		bookName = json.optString("name", null);
		targetId = json.optString("id", null);
		multi = json.optInt("multi") != 0;
	}

	public String getBookName() {
		return bookName;
	}

	public String getTargetId() {
		return targetId;
	}

	public boolean hasMulti() {
		return multi;
	}
}
