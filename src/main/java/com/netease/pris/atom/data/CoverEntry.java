package com.netease.pris.atom.data;

/**
 * A shared cover picture, named by its id when comments are posted on it.
 */
public class CoverEntry {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
