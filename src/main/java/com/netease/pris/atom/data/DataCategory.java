/*
 * Lists content categories with fixed integer codes and maps between those codes, content objects
 * and lower-case range strings.
 */
package com.netease.pris.atom.data;

import com.netease.pris.atom.ATOMEntry;

/** 分类信息 */
public enum DataCategory {
    /** 订阅 */
    Subscribe(0),
    /** 图书 */
    Book(1),
    /** 杂志 */
    Magazine(2),
    /** 文章 */
    Article(3),
    /** 包月 */
    Baoyue(4),
    OldBook(5);

    final int value;

    DataCategory(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Only codes 0 to 3 are mapped; 4, 5 and any other value give null, so callers must handle
     * null. This int overload sits beside the enum's built-in valueOf(String).
     */
    public static DataCategory valueOf(int value) {
        DataCategory category = null;
        switch (value) {
        case 0:
            category = Subscribe;
            break;
        case 1:
            category = Book;
            break;
        case 2:
            category = Magazine;
            break;
        case 3:
            category = Article;
            break;
        default:
            break;
        }
        return category;
    }

    /**
     * The parameter type is the Subscribe class of this package, not the enum constant of the same
     * name; book-status subscriptions map to Book, everything else to Subscribe.
     */
    public static DataCategory getCategory(Subscribe sub) {
        DataCategory category = null;
        if (sub.isBookStatus()) {
            category = Book;
        } else {
            category = Subscribe;
        }

        return category;
    }

    public static DataCategory getCategory(ATOMEntry entry) {
        DataCategory category = null;
        if (entry.isBookLike()) {
            category = Book;
        } else {
            category = Subscribe;
        }

        return category;
    }

    /**
     * Magazine and OldBook have no range and return null.
     */
    public String getRange() {
        String range = null;
        switch (this) {
        case Subscribe:
            range = "news";
            break;
        case Book:
            range = "book";
            break;
        case Article:
            range = "article";
            break;
        case Baoyue:
            range = "baoyue";
            break;
        default:
            break;
        }
        return range;
    }
}
