/*
 * Stores a chapter's integer type, default 0, and treats types 0 and 4 as plain.
 */
package com.netease.pris.book.model;

public class TextChapterBase {
    private int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isPlainType() {
        return type == 0 || type == 4;
    }
}
