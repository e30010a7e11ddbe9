/*
 * Gathers a run of word units into one block, whose width is the sum of their widths and which
 * spans the indexes passed to append.
 */
package com.cydanex.commonreader.book.model;

public class PrisWordBlock
{
    public static enum Type {NORMAL, ENGLISH, DIGIT, PUNCTUATION, LEFT_PUNCTUATION}

    public float width;
    public PrisWordBlock.Type type;
    public float blockTop;
    public float blockBottom;
    public int startIndex;
    public int endIndex;
    private int unitTally = 0;

    public void append(PrisWordUnit u, int index)
    {
        this.width += u.unitWidth;
        // Only the first append sets startIndex; each append moves endIndex.
        if (unitTally == 0) {
            this.startIndex = index;
        }
        this.endIndex = index;
        ++unitTally;
    }
}
