/*
 * Holds per-gap hyphenation flags that NETextHyphenator.hyphenate fills in and callers query by
 * position.
 */
package com.cydanex.commonreader.book.hyphenation;

public final class NETextHyphenationInfo {

    final boolean[] flags;

    public NETextHyphenationInfo(int length) {
        flags = new boolean[length - 1];
    }

    public boolean isHyphenAt(int position) {
        return position < flags.length && flags[position];
    }
}
