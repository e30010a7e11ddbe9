/*
 * Hyphenates with TeX-style patterns read from the asset "extra/<language>.pattern" by
 * NETextHyphenationReader, which adds each pattern here. applyPatterns looks up every substring of
 * the padded word in the pattern map. It keeps the highest digit found at each gap and marks a
 * break where that level is odd.
 */
package com.cydanex.commonreader.book.hyphenation;

import com.cydanex.commonreader.book.util.ContextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

final class NETextTeXHyphenator extends NETextHyphenator {
    /**
     * Key and value are the same object, so a lookup by letters alone returns the stored pattern
     * with its digits.
     */
    private final HashMap<NETextTeXHyphenationPattern, NETextTeXHyphenationPattern> patterns = new HashMap<NETextTeXHyphenationPattern, NETextTeXHyphenationPattern>();

    void addPattern(NETextTeXHyphenationPattern p) {
        patterns.put(p, p);
    }

    @Override
    public void loadPatterns(String language) {
        // A null language loads nothing; loading adds to any patterns already present, and on
        // failure the patterns read so far stay.
        if (language != null) {
            InputStream stream = null;
            try {
                stream = ContextUtil.getContext()
                        .getAssets()
                        .open("extra/" + language + ".pattern");
                NETextHyphenationReader reader = new NETextHyphenationReader(this);
                reader.read(stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void clear() {
        patterns.clear();
    }

    @Override
    public void applyPatterns(char[] word, boolean[] hyphens, int length) {
        if (this.patterns.isEmpty()) {
            for (int i = 0; i < length - 1; ++i) {
                hyphens[i] = false;
            }
        } else {
            // One level slot per gap of the padded word, including both outer edges.
            final byte[] levels = new byte[length + 1];
            final HashMap<NETextTeXHyphenationPattern, NETextTeXHyphenationPattern> patterns = this.patterns;
            // A single key object is reused and reshaped for every lookup.
            final NETextTeXHyphenationPattern key = new NETextTeXHyphenationPattern(word, 0, length, false);
            for (int start = 0; start < length - 1; ++start) {
                // For each start, substring lengths from length - start down to 1 are tried.
                int len = length - start + 1;
                key.copyFrom(word, start, len - 1);
                while (--len > 0) {
                    // Shortening the key changes its letters as seen by equals, so the cached hash
                    // must be cleared too.
                    key.length = len;
                    key.hashCache = 0;
                    final NETextTeXHyphenationPattern found = patterns.get(key);
                    if (found != null) {
                        found.applyLevels(levels, start);
                    }
                }
            }

            for (int i = 0; i < length - 1; ++i) {
                // levels[i + 1] is the gap before padded char i + 1, which is word gap i; an odd
                // level such as 3 allows a break, an even one such as 2 forbids it.
                hyphens[i] = (levels[i + 1] % 2) != 0;
            }
        }
    }
}
