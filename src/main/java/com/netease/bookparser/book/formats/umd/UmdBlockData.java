package com.netease.bookparser.book.formats.umd;

/** A data block of a UMD file: its id and where its bytes lie in the file. */
public class UmdBlockData {
    private final int id;
    private final int offset;
    private final int length;

    public UmdBlockData(int id, int offset, int length) {
        this.id = id;
        this.offset = offset;
        this.length = length;
    }

    public int getId() {
        return id;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
