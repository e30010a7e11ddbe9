package com.netease.pris.book.model;

/**
 * One laid-out line of a paragraph: the words startIndex..endIndex (both inclusive) of paragraph
 * paragraphIndex, its place and size on the page, and the chapter it belongs to.
 */
public class TextLine {
    public int startIndex;

    public int endIndex;

    public int paragraphIndex;

    // 在段落中的行号, set by TextParagraph.addLine
    public int lineIndex;

    public float left;

    public float top;

    public float width;

    public float height;

    // 行首的水平偏移(首行缩进、对齐)
    public float leftOffset;

    // 两端对齐时加到行上的宽度
    public float extraWidth;

    public float extraHeight;

    public TextChapter chapter;

    private boolean firstLine;

    public TextLine(int startIndex, int endIndex, int paragraphIndex, float left, float top, float width,
            float height, float leftOffset, float extraWidth, float extraHeight) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.paragraphIndex = paragraphIndex;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.leftOffset = leftOffset;
        this.extraWidth = extraWidth;
        this.extraHeight = extraHeight;
    }

    public void setChapter(TextChapter chapter) {
        this.chapter = chapter;
    }

    /** Marks the paragraph's first line, the one that carries the first-line indent. */
    public void setFirstLine(boolean firstLine) {
        this.firstLine = firstLine;
    }
}
