package com.netease.pris.book.model;

/**
 * The chapter layout of a local book as the BookBlocks table keeps it: blocks is the text form
 * the book's protocol help writes (chapter lengths and word counts), so marks can be placed again
 * without parsing the book.
 */
public class BookBlock {
    /** Row id in the blocks table. */
    public int id;
    public String bookId;
    public String blocks;
}
