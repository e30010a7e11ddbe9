package com.cydanex.commonreader;

/** One chapter of the catalog that the host opens a book with. */
public class BookCatalogEntry {
    private final String chapterId;
    private final String title;

    public BookCatalogEntry(String chapterId, String title) {
        this.chapterId = chapterId;
        this.title = title;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }
}
