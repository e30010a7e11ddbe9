package com.netease.bookshelf.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a shelf answer: data {"books":[{book}, ...]}.
 */
public class BookBeans {
    private List<BookBean> books = new ArrayList<>();

    public BookBeans(JSONObject data) {
        JSONArray array = data.optJSONArray("books");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    books.add(new BookBean(json));
                }
            }
        }
    }

    public List<BookBean> getBooks() {
        return books;
    }
}
