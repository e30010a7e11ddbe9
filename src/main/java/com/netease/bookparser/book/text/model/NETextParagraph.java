package com.netease.bookparser.book.text.model;

import com.netease.bookparser.book.natives.NEImage;

/**
 * A paragraph of a text model: a list of entries, here one text entry (type 1). Kind 0 is an
 * ordinary text paragraph.
 */
public class NETextParagraph {
    private final char[] text;

    public NETextParagraph(char[] text) {
        this.text = text;
    }

    public byte getKind() {
        return 0;
    }

    public EntryIterator iterator() {
        return new EntryIterator();
    }

    /** An image entry (type 2). */
    public static class ImageEntry {
        private final NEImage image;

        ImageEntry(NEImage image) {
            this.image = image;
        }

        public NEImage getImage() {
            return image;
        }
    }

    /** Walks the entries: next() moves to the following one, the getters read it. */
    public class EntryIterator {
        private int index = -1;

        public boolean hasNext() {
            return index + 1 < 1;
        }

        public void next() {
            index++;
        }

        public byte getType() {
            return 1;
        }

        public char[] getTextData() {
            return text;
        }

        public int getTextOffset() {
            return 0;
        }

        public int getTextLength() {
            return text.length;
        }

        public ImageEntry getImageEntry() {
            return null;
        }
    }
}
