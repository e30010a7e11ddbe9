package com.cydanex.commonreader.book.model;

/**
 * A book name (《...》) found in a chapter: its paragraph and the raw unit range it covers.
 * valid is set once the host knows it as a book; visible while it is drawn on screen.
 */
public class BookNameIndex {
    public final String name;
    public final int paragraph;
    public final int startOffset;
    public final int endOffset;
    public boolean valid;
    public boolean visible;

    public BookNameIndex(String name, int paragraph, int startOffset, int endOffset) {
        this.name = name;
        this.paragraph = paragraph;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
