package com.netease.bookparser.book.natives;

/** A book file to read into a BookModel. */
public class Book {
    private final NEFile file;

    public Book(NEFile file) {
        this.file = file;
    }

    public NEFile getFile() {
        return file;
    }
}
