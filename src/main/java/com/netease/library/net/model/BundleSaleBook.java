package com.netease.library.net.model;

import org.json.JSONObject;

/**
 * A book of a bundle sale; smallType 21 is an audio book.
 */
public class BundleSaleBook {
    public String bookId;
    public String title;
    public String content;
    public String cover;
    public long price;
    public int smallType;

    public BundleSaleBook(JSONObject json) {
        bookId = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        cover = json.optString("cover");
        price = json.optLong("price");
        smallType = json.optInt("smallType");
    }
}
