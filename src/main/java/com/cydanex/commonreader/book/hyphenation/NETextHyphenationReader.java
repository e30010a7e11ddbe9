/*
 * Collects the text of every "pattern" element in an XML pattern stream and passes each one to the
 * hyphenator as a new pattern. The start-element handler sets a flag. While that flag is set,
 * character data is appended to a growing buffer. The end-element handler clears the flag, builds
 * the pattern from the buffered characters and resets the length for the next element.
 */
package com.cydanex.commonreader.book.hyphenation;

import com.netease.bookparser.book.core.xml.NEStringMap;
import com.netease.bookparser.book.core.xml.NEXMLProcessor;
import com.netease.bookparser.book.core.xml.NEXMLReaderAdapter;

import java.io.InputStream;
import java.util.Arrays;

/**
 * TeX pattern file reader
 */
final class NETextHyphenationReader extends NEXMLReaderAdapter {

    /**
     * Reused for every pattern and only ever grown, so its length can exceed patternLength. Only
     * the first patternLength chars are meaningful.
     */
    private char[] buffer = new char[10];
    private int patternLength;
    private boolean inPattern;
    private final NETextTeXHyphenator hyphenator;

    NETextHyphenationReader(NETextTeXHyphenator hyphenator) {
        this.hyphenator = hyphenator;
    }

    /** Reads a pattern file; false when it can't be parsed. */
    boolean read(InputStream stream) {
        return NEXMLProcessor.read(this, stream);
    }

    @Override
    public boolean startElementHandler(String tag, NEStringMap proMap) {
        if ("pattern".equals(tag)) {
            inPattern = true;
        }

        return false;
    }

    @Override
    public boolean endElementHandler(String tag) {
        if ("pattern".equals(tag)) {
            inPattern = false;
            // A pattern element with no text adds nothing.
            if (patternLength != 0) {
                hyphenator.addPattern(new NETextTeXHyphenationPattern(buffer, 0,
                        patternLength, true));
            }
            // Resetting here lets the next pattern overwrite the buffer from index 0.
            patternLength = 0;
        }

        return false;
    }

    @Override
    public void characterDataHandler(char[] characters, int start, int length, boolean cdata) {
        if (inPattern) {
            char[] temp = buffer;
            // Character data for one element may arrive in several chunks, so each chunk is
            // appended after the previous ones.
            int newSize = patternLength + length;

            // For example, with 8 chars buffered and a 5-char chunk, newSize is 13, which exceeds
            // 10, so the buffer is copied into a new array of 23 chars.
            if (newSize > temp.length) {
                temp = Arrays.copyOf(buffer, newSize + 10);
                buffer = temp;
            }

            System.arraycopy(characters, start, temp, patternLength, length);
            patternLength = newSize;
        }
    }
}
