package com.netease.pris.book.model;

/**
 * One page item of a section's toc.json (SectionCatalogReader): its id, image source, spread
 * side and size, with the book id and its place in the file.
 */
public class SectionPoint {
    private String bookId;
    private int index;
    private String id;
    private String src;
    private String spread;
    private int width;
    private int height;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setSpread(String spread) {
        this.spread = spread;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
