package com.cydanex.commonreader.book.util;

/** Follows the counting of a book's pages. */
public interface IPageCountChangedListener {
    void onCountStart();

    void onCountUpdate();

    void onCountComplete();
}
