package com.netease.bookparser.book.formats.umd;

/**
 * A block of a UMD file: a mark byte (0x23 for a function block, 0x24 for a data block), a type,
 * its length with the header and its content.
 */
public abstract class UmdBlockBase {
    protected int blockMark;
    protected int blockType;
    protected int blockLength;
    protected byte[] blockContent;

    public abstract int getType();

    public byte[] getContent() {
        return blockContent;
    }
}
