/*
 * Finds where a word may be hyphenated. hyphenate builds a lowercased copy padded with a space at
 * each end and lets the subclass's applyPatterns mark candidate gaps. It then filters those gaps
 * by distance from the word's ends and by the letters around them. getInstance lazily creates one
 * shared TeX pattern implementation, whose patterns come from loadPatterns.
 */
package com.cydanex.commonreader.book.hyphenation;

public abstract class NETextHyphenator {
    protected NETextHyphenator() {
    }

    public abstract void loadPatterns(String language);

    public abstract void clear();

    protected abstract void applyPatterns(char[] word, boolean[] hyphens, int length);

    public NETextHyphenationInfo hyphenate(String word) {
        final int len = word.length();
        final boolean[] wOrigin = new boolean[len];
        // Apostrophes, '^' and letters are kept; every other character becomes a space, as do the
        // two padding slots.
        final char[] wLow = new char[len + 2];
        final char[] wChar = word.toCharArray();
        wLow[0] = ' ';
        for (int i = 0; i < len; ++i) {
            final char c = wChar[i];
            if ((c == '\'') || (c == '^') || (Character.isLetter(c))) {
                wOrigin[i] = true;
                wLow[i + 1] = Character.toLowerCase(c);
            } else {
                wLow[i + 1] = ' ';
            }
        }
        wLow[len + 1] = ' ';

        // Flag i stands for the gap between wChar[i-1] and wChar[i].
        final NETextHyphenationInfo info = new NETextHyphenationInfo(len + 2);
        final boolean[] hyphens = info.flags;
        applyPatterns(wLow, hyphens, len + 2);
        for (int i = 0; i <= len; ++i) {
            // No break in the first two gaps or the last one; for a 6-letter word only gaps 2 to 4
            // can stay set.
            if ((i < 2) || (i > len - 2)) {
                hyphens[i] = false;
            } else {
                switch (wChar[i - 1]) {
                    case '-':
                        // After an explicit '-', a break is allowed only when two word characters
                        // stand on each side of the hyphen.
                        hyphens[i] = (i >= 3) && wOrigin[i - 3] && wOrigin[i - 2] && wOrigin[i] && wOrigin[i + 1];
                        break;
                    // A soft hyphen (U+00AD) before the gap always allows a break there.
                    case 173: // SOFT_HYPHEN
                        hyphens[i] = true;
                        break;
                    default:
                        // A pattern break survives only with two word characters on each side of
                        // the gap.
                        hyphens[i] = hyphens[i] && wOrigin[i - 2] && wOrigin[i - 1] && wOrigin[i] && wOrigin[i + 1];
                        break;
                }
            }
        }
        return info;
    }

    private static NETextHyphenator ourInstance;

    public static NETextHyphenator getInstance() {
        if (ourInstance == null) {
            ourInstance = new NETextTeXHyphenator();
        }
        return ourInstance;
    }
}
