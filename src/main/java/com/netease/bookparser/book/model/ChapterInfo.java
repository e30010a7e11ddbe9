package com.netease.bookparser.book.model;

/** A chapter of a comic book: its place in the contents, its pages and its sale state. */
public class ChapterInfo {
    public String id;
    public String parentId;
    public String title;
    public String sourceUrl;
    public int level;
    public int contentType;
    public int pageCount;
    public int payState;
    public long fileSize;
    public float price;
}
