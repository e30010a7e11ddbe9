package com.netease.bookshelf.model;

/**
 * A book to add to the shelf on the server: its id and type ("book", "monthly", ...).
 */
public class AddBook {
    private String bookId;
    private String bookType;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }
}
