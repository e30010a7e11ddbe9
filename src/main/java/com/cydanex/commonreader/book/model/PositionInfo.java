package com.cydanex.commonreader.book.model;

/** The text range of the page on screen, as a note from its first to its last character. */
public class PositionInfo {
    private final BookNote range;

    public PositionInfo(BookNote range) {
        this.range = range;
    }

    public BookNote getRange() {
        return range;
    }
}
