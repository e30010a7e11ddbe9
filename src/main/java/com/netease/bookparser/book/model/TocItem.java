package com.netease.bookparser.book.model;

/** An entry of a comic's contents: type 0 is a volume heading, any other a chapter. */
public class TocItem {
    public String id;
    public String title;
    public int type;
}
