package com.cydanex.commonreader.book.model;

import java.util.List;

/** The book open in the reader: its chapters and the position it opens at. */
public class Book {
    private final List<BookCatalog> catalogs;
    private String chapterId;
    private int chapterIndex;
    private int paragraphIndex;
    private int charOffset;

    public Book(List<BookCatalog> catalogs) {
        this.catalogs = catalogs;
    }

    public List<BookCatalog> getCatalogs() {
        return catalogs;
    }

    /** Sets where the book opens: a chapter by id (or by index when the id is not found). */
    public void setPosition(String chapterId, int chapterIndex, int paragraphIndex, int charOffset) {
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.paragraphIndex = paragraphIndex;
        this.charOffset = charOffset;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getCharOffset() {
        return charOffset;
    }
}
