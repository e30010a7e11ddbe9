package com.netease.pris.book.model;

/**
 * One page of a chapter's section catalog (SectionCatalogReader): its id, picture address,
 * spread and size, and its place in the catalog.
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
