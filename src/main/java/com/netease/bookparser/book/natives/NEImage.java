package com.netease.bookparser.book.natives;

/** An image of a book's text model. */
public abstract class NEImage {
}
