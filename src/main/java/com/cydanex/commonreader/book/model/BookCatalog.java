package com.cydanex.commonreader.book.model;

/** One chapter of the open book: the id the host loads it by, its place and its title. */
public class BookCatalog {
    public String chapterId;
    public int index;
    public String title;

    public BookCatalog(String chapterId, int index, String title) {
        this.chapterId = chapterId;
        this.index = index;
        this.title = title;
    }
}
