package com.netease.bookparser;

import com.netease.bookparser.book.model.Book;

/** Reads an online book's contents from a source other than its files. */
public interface IMyNCXReader {
    Book readBook(String bookId);
}
