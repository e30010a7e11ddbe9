package com.netease.bookparser.book.model;

/**
 * One entry of a book's reading order (spine) or table of contents. order is its place in its
 * list and level its depth in the contents tree (0 at the top).
 */
public class NavPoint {
    public int order;
    public int level;
    public String id;
    /** The file (and anchor) the point opens, relative to the book's base path. */
    public String href;
    public String title = "";
    public String link;
    /** Manifest id of a spine item. */
    public String itemId;
    public String chapterId;
    public String md5;
    public int allowPreview;
    public int vip;
    /** The reader's copy of the catalog row's payStatus (2 = the account may read it). */
    public int payStatus;
    public int index;
    public int size;
    public int spineIndex;
    public long authorWordUpdated;
    public long expireTime;
    /** Text books: byte offset of the chapter in the file, or the chapter number of a UMD book. */
    public String location;
    /** Text books: byte length of the chapter. */
    public long length;
    public boolean available = true;
    /** Sectioned (comic) tocs, toc.json: chapter state, page count, epub address, prices, download percent. */
    public int state;
    public int pages;
    public String epubUrl;
    public int price;
    public int nprice;
    public int downloadProgress;
    /** The reader's contents view: the point's place in the shown list and its parent's (-1 at the top). */
    public int listIndex;
    public int parentIndex;

    public NavPoint(int order, int level) {
        this.order = order;
        this.level = level;
    }
}
