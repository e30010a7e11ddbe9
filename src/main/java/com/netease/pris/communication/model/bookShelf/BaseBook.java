/*
 * Holds the fields that the shelf's book models share: id, name, author, cover, file path and an
 * integer type.
 */
package com.netease.pris.communication.model.bookShelf;

/**
 * 书籍基类
 */
public class BaseBook {

    private String bookId;
    private String bookName;
    private String author;
    private String cover;
    private String filePath;
    /**
     * The type field is protected and has a setter but no getter, so code outside the class can
     * write it but only subclasses and this package can read it.
     */
    protected int type;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(int type) {
        this.type = type;
    }

}
