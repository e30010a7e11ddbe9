package com.netease.bookparser.book.formats.umd;

import com.netease.bookparser.book.model.Book;

/**
 * What a UMD file's header blocks tell: its kind (1 text, 2 pictures), the length of its text and
 * of the file, and the book's metadata and chapters.
 */
public class Umd {
    /** The first four bytes of every UMD file. */
    public static final byte[] HEADER = {(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE};
    /** The function block that ends a UMD file, followed by the file's length. */
    public static final byte[] TRAILER = {0x23, 0x0C, 0x00, 0x01, 0x09};

    private final Book book = new Book();
    private int bookType;
    private int contentLength;
    private int fileSize;

    public Book getBook() {
        return book;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
