/*
 * Holds category filter data in six independently settable maps. There are two maps from string
 * keys to CategoryFilter lists and four string-to-string maps, split into a regular group and a
 * separate top group.
 */
package com.netease.pris.atom.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BookCategory implements Serializable {
	private HashMap<String, String> mFilterMap;
	private HashMap<String, String> mFilterMapName;
	/**
	 * Java serialization of this object succeeds only if the CategoryFilter elements in these
	 * lists are serializable too.
	 */
	private HashMap<String, List<CategoryFilter>> mFilter;
	private HashMap<String, List<CategoryFilter>> mTopFilter;
	private HashMap<String, String> mTopFilterMap;
	private HashMap<String, String> mTopFilterMapName;
	
	/**
	 * Getters return the stored map references, so a caller that modifies a returned map changes
	 * this object. Each field stays null until its setter is called.
	 */
	public HashMap<String, List<CategoryFilter>> getFilter() {
		return mFilter;
	}
	public void setFilter(HashMap<String, List<CategoryFilter>> mFilter) {
		this.mFilter = mFilter;
	}
	public HashMap<String, String> getFilterMap() {
		return mFilterMap;
	}
	public void setFilterMap(HashMap<String, String> mFilterMap) {
		this.mFilterMap = mFilterMap;
	}
	public HashMap<String, String> getFilterMapName() {
		return mFilterMapName;
	}
	public void setFilterMapName(HashMap<String, String> mFilterMapName) {
		this.mFilterMapName = mFilterMapName;
	}
	public HashMap<String, List<CategoryFilter>> getTopFilter() {
		return mTopFilter;
	}
	public void setTopFilter(HashMap<String, List<CategoryFilter>> mTopFilter) {
		this.mTopFilter = mTopFilter;
	}
	public HashMap<String, String> getTopFilterMap() {
		return mTopFilterMap;
	}
	public void setTopFilterMap(HashMap<String, String> mTopFilterMap) {
		this.mTopFilterMap = mTopFilterMap;
	}
	public HashMap<String, String> getTopFilterMapName() {
		return mTopFilterMapName;
	}
	public void setTopFilterMapName(HashMap<String, String> mTopFilterMapName) {
		this.mTopFilterMapName = mTopFilterMapName;
	}

}
