package com.netease.bookshelf.ui.recommend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The shelf's recommendation popup (/shelf/popUpRec.json): title, description, the period it is
 * shown in (start and end times in ms, as text) and its books.
 */
public class ShelfPopRecommendBook {
    private String title;
    private String description;
    private String startTime;
    private String endTime;
    private ArrayList<Book> books = new ArrayList<>();

    public ShelfPopRecommendBook(JSONObject json) {
        title = json.optString("title", null);
        description = json.optString("description", null);
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
        JSONArray array = json.optJSONArray("books");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject book = array.optJSONObject(i);
                if (book != null) {
                    books.add(new Book(book));
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }
}
