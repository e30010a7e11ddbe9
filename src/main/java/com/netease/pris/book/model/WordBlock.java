/*
 * Accumulates a run of consecutive WordUnits, summing their widths and tracking the first and last
 * index added.
 */
package com.netease.pris.book.model;

public class WordBlock {
    public enum Type {
        NORMAL, ENGLISH, DIGIT, PUNCTUATION, LEFT_PUNCTUATION
    }

    public Type type;

    // 包含字的数量
    private int count = 0;

    // 整段的宽度
    public float width;

    // 包含字的位置
    public int startIndex;

    public int endIndex;

    /**
     * The first add fixes startIndex and each add moves endIndex. Example: adding indexes 4, 5 and
     * 6 gives 4 to 6.
     */
    public void add(WordUnit word, int index) {
        width += word.width;

        if (0 == count) {
            startIndex = index;
        }
        endIndex = index;

        count++;
    }

}
