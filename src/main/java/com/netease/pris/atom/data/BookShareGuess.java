package com.netease.pris.atom.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of books on the after-reading page ("recommend", "other", "guess"): {"name":..,
 * "list":[book json]}.
 */
public class BookShareGuess {

	private String name;
	private final List<Subscribe> books = new ArrayList<Subscribe>();

	public BookShareGuess(JSONObject json) {
		name = json.optString("name", null);
		JSONArray list = json.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if (item != null) {
					books.add(new Subscribe(item, Subscribe.JSON_TYPE_NEW_CENTER));
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public List<Subscribe> getBooks() {
		return books;
	}
}
