/*
 * Holds one book entry from a search response, built from its JSON object. The selected, checked
 * and extraInfo values are not parsed and are only set through setters afterwards.
 */
package com.netease.library.net.model;

import org.json.JSONObject;

public class BookSearchItem {

    private String bookId;

    private String title;

    private String author;

    private String anchor;

    private String summary;

    private String category;

    private String cover;

    private int onBookShelf;

    private int corner;

    private int bookType;

    /**
     * UI flags absent from the JSON. They start false and change only through their setters.
     */
    private boolean selected;

    private boolean checked;
    
    private int bookState;
    
    /**
     * Not parsed from JSON; it stays null until setExtraInfo is called.
     */
    private String extraInfo;

	public BookSearchItem() {
	}

	/**
	 * A null obj leaves every field at its default: null strings and zero numbers. Otherwise
	 * missing keys give empty strings and 0.
	 */
	public BookSearchItem(JSONObject obj) {
        if (obj != null) {
            this.bookId = obj.optString("bookId");
            this.title = obj.optString("title");
            this.author = obj.optString("author");
            this.anchor = obj.optString("anchor");
            this.summary = obj.optString("summary");
            this.category = obj.optString("category");
            this.cover = obj.optString("cover");
            // Read from the isOnBookShelf key. isOnBookShelf() treats only the value 1 as true, so
            // 0, 2 or a missing key all count as not on the shelf.
            this.onBookShelf = obj.optInt("isOnBookShelf");
            this.corner = obj.optInt("corner");
            this.bookType = obj.optInt("bookType");
            this.bookState = obj.optInt("bookState");
        }

	}

	public String getBookId() {
        return bookId;
    }


    public String getTitle() {
        return title;
    }


    public String getAuthor() {
        return author;
    }


    public String getAnchor() {
        return anchor;
    }


    public String getSummary() {
        return summary;
    }


    public String getCategory() {
        return category;
    }


    public String getCover() {
        return cover;
    }


    public boolean isOnBookShelf() {
        return onBookShelf == 1;
    }

    public int getCorner() {
        return corner;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Takes the raw int, so only passing 1 makes isOnBookShelf return true.
     */
    public void setOnBookShelf(int value) {
        this.onBookShelf = value;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
