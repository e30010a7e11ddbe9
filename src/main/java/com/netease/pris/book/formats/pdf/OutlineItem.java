package com.netease.pris.book.formats.pdf;

/** One entry of a PDF outline: its depth, title and page; isVip "1" marks a page to buy. */
public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;
    public String isVip;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
