package com.netease.bookparser.book.model;

/** A chapter of a book's contents list, with its level and buy and sync states. */
public class Chapter {
    public String id;
    public String title;
    public int index;
    public int level;
    public int vipType;
    public int buyState;
    public int syncState;
}
