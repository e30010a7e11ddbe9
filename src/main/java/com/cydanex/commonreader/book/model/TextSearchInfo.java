package com.cydanex.commonreader.book.model;

/** A search hit in a book: its chapter, paragraph and raw unit range, and the text around it. */
public class TextSearchInfo {
    public String chapterId;
    public int chapterIndex;
    public int paragraph;
    public int startOffset;
    public int endOffset;
    public String content;
    /** Unit range of content in the paragraph, and the book progress (0..1) at its start. */
    public int contentStart;
    public int contentEnd;
    public float percent;
}
