package com.netease.bookparser.book.model;

/** A chapter of a bought or downloaded book as its catalog lists it, with its sale state. */
public class BookChapter {
    public String chapterId;
    public String title;
    public String detail;
    public int order;
    public int payType;
    public int vipType;
    /** Percent downloaded; 100 once the chapter file is complete. */
    public int downloadStatus;
    public int wordCount;
    public long updateTime;
    public float price;
    public float discount;
}
