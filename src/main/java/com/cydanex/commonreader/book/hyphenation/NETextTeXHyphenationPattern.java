/*
 * Holds one TeX hyphenation pattern, e.g. "1ba2", as its letters plus a digit level for each gap
 * around them. Equality and hashing use only the first length letters, so a key built without
 * digits can look up a loaded pattern. applyLevels then raises a level array with the stored
 * digits.
 */
package com.cydanex.commonreader.book.hyphenation;

public final class NETextTeXHyphenationPattern {
    final char[] letters;
    private final byte[] digits;
    /**
     * Not final: the lookup key in NETextTeXHyphenator shortens it in place.
     */
    int length;
    /**
     * 0 means the hash has not been computed yet; it must be reset whenever letters or length
     * change.
     */
    int hashCache;

    /**
     * Reuses the existing array, so letters must already hold at least length chars.
     */
    void copyFrom(char[] word, int startPosition, int length) {
        System.arraycopy(word, startPosition, letters, 0, length);
        this.length = length;
        hashCache = 0;
    }

    /**
     * Each digit goes into the slot before the next letter; "1ba2" gives letters "ba" and digits
     * [1, 0, 2], with 0 for gaps that have no digit.
     */
    public NETextTeXHyphenationPattern(char[] word, int startPosition, int length, boolean withNumbers) {
        if (withNumbers) {
            int len = 0;
            for (int i = 0; i < length; i++) {
                char ch = word[startPosition + i];
                if ((ch > '9') || (ch < '0')) {
                    ++len;
                }
            }
            char[] ww = new char[len];
            byte[] nn = new byte[len + 1];
            int k = 0;
            for (int i = 0; i < length; i++) {
                byte b;
                char ch = word[startPosition + i];
                if ((ch > '9') || (ch < '0')) {
                    ww[k++] = ch;
                } else {
                    b = (byte) (ch - '0');
                    nn[k] = b;
                }
            }
            this.length = len;
            this.letters = ww;
            this.digits = nn;
        } else {
            char[] ww = new char[length];
            System.arraycopy(word, startPosition, ww, 0, length);
            this.length = length;
            this.letters = ww;
            this.digits = null;
        }
    }

    /**
     * Raises levels[position + i] to at least digit i for each of the length + 1 gaps; only
     * patterns built with numbers have digits to apply.
     */
    void applyLevels(byte[] levels, int position) {
        final int len = length;
        final byte[] nn = digits;
        for (int i = 0; i <= len; ++i) {
            byte b = nn[i];
            if (levels[position] < b) {
                levels[position] = b;
            }
            ++position;
        }
    }


    // Object methods

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (NETextTeXHyphenationPattern.class.isInstance(o)) {
            NETextTeXHyphenationPattern p = (NETextTeXHyphenationPattern) o;
            final int len = length;
            if (len == p.length) {
                final char[] companion = p.letters;
                final char[] own = letters;
                int i = len;
                result = true;
                while (true) {
                    if (i == 0) {
                        break;
                    }
                    // Compares letters from the last one back to the first.
                    if (own[--i] != companion[i]) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = hashCache;
        // A hash that happens to come out as 0 is recomputed on every call.
        if (result == 0) {
            int len = length;
            result = 0;
            char[] w = letters;
            while (len != 0) {
                // Same as result * 31 + char, taken from the last letter to the first.
                result = (result << 5) - result + w[--len];
            }
            hashCache = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Interleaves digits and letters, so a pattern built with numbers prints back like its
        // source, e.g. "1b0a2".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            if (digits != null) {
                result.append(digits[i]);
            }
            result.append(letters[i]);
        }
        if (digits != null) {
            result.append(digits[length]);
        }
        return result.toString();
    }
}
