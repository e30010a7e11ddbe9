package com.cydanex.commonreader.book.model;

/** A bookmark: where it stands in the book and the text it quotes. */
public class Mark {
    public String bookId;
    public String chapterId;
    /** -1 for a mark that belongs to the whole book. */
    public int chapterIndex;
    public int paragraphIndex;
    public int elementIndex;
    public String content;
    public float progress;
}
