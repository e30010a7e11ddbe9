package com.netease.pris.atom.data;

/**
 * One choice of a category filter row (name shown, value sent), as Gson reads it from the
 * category page's filter list; position is its place in the row.
 */
public class CategoryFilter {

	private String name;
	private String value;
	private DAEvent daClick;
	private transient int position;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public DAEvent getDaClick() {
		return daClick;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
