package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * The shortest form of a shelf book that the shelf sync exchanges: id, type and the
 * recommendation flag.
 */
public class ShelfBookBasic {

	private String id;
	private String type;
	private int recFlag;

	public ShelfBookBasic fromJson(JSONObject json) {
		id = json.optString("id");
		type = json.optString("type");
		recFlag = json.optInt("recFlag");
		return this;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int getRecFlag() {
		return recFlag;
	}
}
