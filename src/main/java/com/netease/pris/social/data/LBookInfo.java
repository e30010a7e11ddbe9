package com.netease.pris.social.data;

import org.json.JSONObject;

/**
 * 上传书籍信息: what the server answers for a local book once its upload is done.
 */
public class LBookInfo {
    private String bookId;
    private String author;
    private String mime;
    private String cover;
    private int points;

    public LBookInfo(JSONObject json) {
        bookId = json.optString("bookId");
        author = json.optString("author");
        mime = json.optString("mime");
        cover = json.optString("cover");
        points = json.optInt("points");
    }

    public String getBookId() {
        return bookId;
    }

    public String getAuthor() {
        return author;
    }

    public String getMime() {
        return mime;
    }

    public String getCover() {
        return cover;
    }

    public int getPoints() {
        return points;
    }
}
