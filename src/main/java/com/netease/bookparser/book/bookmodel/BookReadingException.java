package com.netease.bookparser.book.bookmodel;

/** A book file that can't be read. */
public class BookReadingException extends Exception {
    public BookReadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
