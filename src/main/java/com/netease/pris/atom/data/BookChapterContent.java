package com.netease.pris.atom.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Online chapter text of a book (/getBookChapterContent.atom): {"bookid":..,"chapters":[{"id":..,
 * "title":..,"content":..}]}.
 */
public class BookChapterContent {

	private final String bookId;
	private final Map<String, String> titles = new LinkedHashMap<String, String>();
	private final Map<String, String> contents = new LinkedHashMap<String, String>();

	public BookChapterContent(JSONObject json) {
		bookId = json.optString("bookid", null);
		JSONArray chapters = json.optJSONArray("chapters");
		if (chapters != null) {
			for (int i = 0; i < chapters.length(); i++) {
				JSONObject chapter = chapters.optJSONObject(i);
				if (chapter != null) {
					String id = chapter.optString("id");
					titles.put(id, chapter.optString("title"));
					contents.put(id, chapter.optString("content"));
				}
			}
		}
	}

	public String getBookId() {
		return bookId;
	}

	public String getTitle(String chapterId) {
		return titles.get(chapterId);
	}

	public String getContent(String chapterId) {
		return contents.get(chapterId);
	}
}
