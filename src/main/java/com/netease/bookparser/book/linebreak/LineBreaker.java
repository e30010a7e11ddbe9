package com.netease.bookparser.book.linebreak;

/**
 * Where a line may break in a text: after each character, 2 where it must not (inside a word of
 * letters or digits), 1 where it may (after a space, a CJK character or punctuation).
 */
public class LineBreaker {
    public static final byte MUSTBREAK = 0;
    public static final byte ALLOWBREAK = 1;
    public static final byte NOBREAK = 2;

    private final String language;

    public LineBreaker(String language) {
        this.language = language;
    }

    public void setLineBreaks(char[] data, int offset, int length, byte[] breaks) {
        for (int i = 0; i < length; i++) {
            char c = data[offset + i];
            if (c == '\n') {
                breaks[i] = MUSTBREAK;
            } else if (i + 1 < length && isWordChar(c) && isWordChar(data[offset + i + 1])) {
                breaks[i] = NOBREAK;
            } else {
                breaks[i] = ALLOWBREAK;
            }
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) && Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN;
    }

    public String getLanguage() {
        return language;
    }
}
